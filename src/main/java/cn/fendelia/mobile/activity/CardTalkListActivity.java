/*
 * Displays a list of card talk entries from UserImpl.getCardTalkList. onCreate first shows a
 * loading layout. A timed-out session sends the user to XRMainActivity; otherwise
 * fetchCardTalkList sets the list layout, wires back navigation, and either explains an empty
 * result or fills newCardTalkList and attaches a CardTalkListAdapter.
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
import cn.fendelia.mobile.listadapter.CardTalkListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardTalkListActivity extends Activity {

    private CardTalkListAdapter adapter_new;
    /**
     * Items shown by the adapter. They are appended by fetchCardTalkList and never cleared.
     */
    private ArrayList<JSONObject> newCardTalkList = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_screen);

        if (XRNetwork.isSessionTimeout()) {
            // On session timeout the user goes to XRMainActivity and the fetch is skipped.
            Toast.makeText(this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(CardTalkListActivity.this, XRMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            fetchCardTalkList();
        }
    }

    public void fetchCardTalkList() {
        ArrayList<JSONObject> cardTalkList = UserImpl.getCardTalkList();
        // The layout is swapped in before the empty check, so the llBack control exists on both
        // outcomes.
        setContentView(R.layout.xr_cardtalklist);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On an empty or null list, an offline device gets the network error dialog and an online
        // one gets the not-found toast. Either way no adapter is set.
        if (cardTalkList == null || cardTalkList.size() == 0) {
            if (! XRNetwork.isNetworkConnected(this)) {
                XRNetwork.showNetworkError(this);
            } else {
                Toast.makeText(this, R.string.msg_talklist_notfound, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Copies each entry, in order, into the field list the adapter is built from.
        for (JSONObject cardTalk : cardTalkList) {
            newCardTalkList.add(cardTalk);
        }

        ListView lv_new = (ListView) findViewById(R.id.lv);
        adapter_new = new CardTalkListAdapter(this, newCardTalkList);
        lv_new.setAdapter(adapter_new);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen.
        finish();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
