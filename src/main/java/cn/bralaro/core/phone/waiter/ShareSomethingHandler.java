package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.content.Intent;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Hands a text the peer shares (parameter text) to the user: a chooser of the apps that take it.
 * Answers the text it handed on.
 */
public class ShareSomethingHandler extends WaiterHandler {
    public ShareSomethingHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String text = session.getParameters().get("text");
        if (text == null) {
            return missing("text");
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        JsonObject answer = new JsonObject();
        answer.addProperty("text", text);
        return json(answer);
    }
}
