/*
 * Lists card recharges fetched from UserImpl. onCreate shows a loading layout, then either sends a
 * timed-out session to XRMainActivity or calls fetchCardRechargeList. That method replaces the
 * loading layout with the list layout, wires the back control and, when records exist, copies them
 * into newCardRecharges and binds that list to a CardRechargeListAdapter. With no records it binds
 * nothing and shows a network error when offline or a not-found toast when online.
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
import cn.fendelia.mobile.listadapter.CardRechargeListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardRechargeListActivity extends Activity {

    public String queryType = "consultant";

    private CardRechargeListAdapter adapter_new;
    /**
     * Backing list for the adapter. It is filled only by fetchCardRechargeList, which appends to
     * whatever is already there.
     */
    private ArrayList<JSONObject> newCardRecharges = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholder content, replaced as soon as fetchCardRechargeList sets its own layout.
        setContentView(R.layout.activity_loading_screen);

        if (XRNetwork.isSessionTimeout()) {
            // On session timeout the user goes to XRMainActivity, this screen closes and
            // no list is fetched.
            Toast.makeText(this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CardRechargeListActivity.this, XRMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            fetchCardRechargeList();
        }
    }

    public void fetchCardRechargeList() {
        ArrayList<JSONObject> cardRecharges = UserImpl.getCardRechargeList();

        // Set before the result is checked, so the screen and its back control appear even when
        // the list comes back empty.
        setContentView(R.layout.xr_cardrechargelist);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null result and an empty one take the same path. isNetworkConnected only chooses which
        // message to show.
        if (cardRecharges == null || cardRecharges.size() == 0) {
            if (! XRNetwork.isNetworkConnected(this)) {
                XRNetwork.showNetworkError(this);
            } else {
                Toast.makeText(this, R.string.msg_rechargelist_notfound, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        for(JSONObject cardRecharge : cardRecharges) {
            newCardRecharges.add(cardRecharge);
        }

        ListView lv_new = (ListView) findViewById(R.id.lv);
        // The adapter is created only when at least one record exists. An empty result leaves lv
        // without an adapter.
        adapter_new = new CardRechargeListAdapter(CardRechargeListActivity.this, newCardRecharges);
        lv_new.setAdapter(adapter_new);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of relying on the default back handling, matching the llBack listener.
        finish();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
