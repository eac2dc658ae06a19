package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.importdata.SyncMessage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

/**
 * The old phone's side of the exchange: reads the new phone's SyncMessage (the POST body) and answers,
 * for each category it asks for, the list of entries the new phone then fetches: a JSON object from
 * category key (name_card, phonecall, sms, image, video, audio, app) to an array of entries with
 * path, name, size and type (see PhoneContent).
 */
public class MessengerHandler extends WaiterHandler {
    public MessengerHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        SyncMessage message;
        try {
            message = SyncMessage.fromJson(readBody(headers, session));
        } catch (JsonParseException e) {
            message = null;
        }
        if (message == null) {
            return missing("sync message");
        }
        JsonObject answer = new JsonObject();
        if (message.isContact()) {
            answer.add("name_card", PhoneContent.export(context, "name_card"));
        }
        if (message.isPhonecall()) {
            answer.add("phonecall", PhoneContent.export(context, "phonecall"));
        }
        if (message.isSms()) {
            answer.add("sms", PhoneContent.export(context, "sms"));
        }
        if (message.isPhotos()) {
            answer.add("image", PhoneContent.media(context, PhoneContent.IMAGES, "image"));
        }
        if (message.isVideos()) {
            answer.add("video", PhoneContent.media(context, PhoneContent.VIDEOS, "video"));
        }
        if (message.isAudios()) {
            answer.add("audio", PhoneContent.media(context, PhoneContent.AUDIOS, "audio"));
        }
        if (message.isApp()) {
            answer.add("app", PhoneContent.apps(context));
        }
        return json(answer);
    }
}
