/*
 * Publishes a government event as one multipart request to the sendEvent endpoint. When the
 * right-hand action runs, it gathers the event fields passed in as arguments, the typed
 * description and the files held in the inherited mDatum list. When the request completes, it
 * shows a success toast and returns RESULT_OK, tagged with the GovernmentActivityFrag simple class
 * name.
 */
package com.solmeza.mfqq.service.government;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.activity.ActivityReleaseNextFrag;

import java.util.Map;

public class GovernmentActivityReleaseNextFrag extends ActivityReleaseNextFrag {

    @Override
    public void onRightClickListener() {
        // The argument keys carry a type prefix, s_ for strings and l_ for longs. The string
        // values are sent with toString and the long times with String.valueOf.
        Map<String, Object> datum = getArgument(new String[] {
                "s_address", "s_limit_num", "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time"
        });

        // Both arrays hold one entry fewer than mDatum, so the last element of mDatum is never
        // uploaded. For example, four items in mDatum send three files.
        String[] key = new String[mDatum.size() - 1];
        RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[mDatum.size() - 1];
        int i;
        for (i = 0; i < key.length; i++) {
            params[i] = new RequestFileParams.FileParams(mDatum.get(i), 200);
        }
        // Every file part gets the same "file[]" field name, so the files reach the server as one
        // array in mDatum order.
        for (i = 0; i < key.length; i++) {
            key[i] = "file[]";
        }

        Log.i("filevales", params.length + "");
        // The description is sent as an empty string when the edit text is empty. The form fields
        // and the file parts go out together in this single request.
        openUrl(Cons.URL.BASE + "/government/event/sendEvent",
                new RequestParams(new String[] {
                        "sess_id", "title", "address", "person_limit", "start_time", "end_time", "deadline", "text"},
                        new String[] {
                                getSessId(),
                                datum.get("s_title").toString(),
                                datum.get("s_address").toString(),
                                datum.get("s_limit_num").toString(),
                                String.valueOf(datum.get("l_start_time")),
                                String.valueOf(datum.get("l_end_time")),
                                String.valueOf(datum.get("l_end_of_reg_time")),
                                TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()}),
                new RequestFileParams(key, params));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Any completed reply counts as success here; the result string is not inspected.
        sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        setResult(Activity.RESULT_OK, GovernmentActivityFrag.class.getSimpleName(), 0);
    }
}
