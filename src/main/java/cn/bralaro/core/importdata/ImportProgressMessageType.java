/*
 * Gson TypeToken that captures the ImportProgressMessage type for Gson calls.
 */
package cn.bralaro.core.importdata;

import com.google.gson.reflect.TypeToken;

final class ImportProgressMessageType extends TypeToken<ImportProgressMessage> {
}
