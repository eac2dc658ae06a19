/*
 * Gson TypeToken that captures the SyncMessage type for Gson calls.
 */
package cn.bralaro.core.importdata;

import com.google.gson.reflect.TypeToken;

final class SyncMessageType extends TypeToken<SyncMessage> {
}
