/*
 * Shows the user's card recharge records as a list. onCreate puts up a loading layout and then,
 * unless the session has timed out, calls fetchCardRechargeInfo. That method gets the records from
 * UserImpl, swaps in the list layout, wires the back control and binds the records to a
 * CardRechargeInfoAdapter. A null or empty result leaves the list unbound and shows either a
 * network error or a not-found message.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.XRNetwork;
import cn.fendelia.mobile.business.impl.UserImpl;
import cn.fendelia.mobile.listadapter.CardRechargeInfoAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardRechargeInfoActivity extends Activity {

    private CardRechargeInfoAdapter adapter_new;
    /**
     * Rows handed to the adapter. The adapter is built on this list, so it holds whatever
     * fetchCardRechargeInfo appended.
     */
    private ArrayList<JSONObject> newCardRecharges = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading layout stays up only until fetchCardRechargeInfo replaces the content view.
        setContentView(R.layout.activity_loading_screen);

        if (XRNetwork.isSessionTimeout()) {
            // On session timeout the user goes to XRMainActivity, this screen closes and
            // nothing is fetched.
            Toast.makeText(this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CardRechargeInfoActivity.this, XRMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            fetchCardRechargeInfo();
        }
    }

    public void fetchCardRechargeInfo() {
        ArrayList<JSONObject> cardRecharges = UserImpl.getCardRechargeInfo();

        // The list layout goes in before the empty check, so the back control works even when no
        // records come back.
        setContentView(R.layout.xr_cardrechargeinfo);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null and empty are treated alike. Connectivity decides whether the user sees a network
        // error or a not-found toast.
        if (cardRecharges == null || cardRecharges.size() == 0) {
            if (! XRNetwork.isNetworkConnected(this)) {
                XRNetwork.showNetworkError(this);
            } else {
                Toast.makeText(this, R.string.msg_rechargeinfo_notfound, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Records are appended to the field, not swapped in, so a second call would list each
        // record twice.
        for(JSONObject cardRecharge : cardRecharges) {
            newCardRecharges.add(cardRecharge);
        }

        ListView lv_new = (ListView) findViewById(R.id.lv);
        adapter_new = new CardRechargeInfoAdapter(this, newCardRecharges);
        lv_new.setAdapter(adapter_new);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same as tapping llBack.
        finish();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
