/*
 * Answers one JSON object mapping each category key to a count for this phone: contacts, call log,
 * SMS and the three MediaStore tables are counted through PhoneContent.count, and apps by the size
 * of the user-app list.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Answers how many items of each category this phone holds, by category key.
 */
public class CountHandler extends WaiterHandler {
    public CountHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonObject answer = new JsonObject();
        // PhoneContent.count gives 0 when a query returns no cursor.
        answer.addProperty("name_card", PhoneContent.count(context, ContactsContract.Contacts.CONTENT_URI));
        answer.addProperty("phonecall", PhoneContent.count(context, CallLog.Calls.CONTENT_URI));
        answer.addProperty("sms", PhoneContent.count(context, Telephony.Sms.CONTENT_URI));
        answer.addProperty("image", PhoneContent.count(context, PhoneContent.IMAGES));
        answer.addProperty("video", PhoneContent.count(context, PhoneContent.VIDEOS));
        answer.addProperty("audio", PhoneContent.count(context, PhoneContent.AUDIOS));
        // Counts the same list RequestAllAppInfoHandler answers, so system apps and this app
        // itself are left out of the figure.
        answer.addProperty("app", PhoneContent.apps(context).size());
        return json(answer);
    }
}
