// Stand-in for the map view (R.id.bmapsView): shows the consultant's name and coordinates as text (see the README).
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.api.domain.Consultant;

/**
 * 咨询师位置. The map renderer is not part of this app: the screen shows the consultant's name
 * and position (latitude and longitude, stored as millionths of a degree).
 */
public class ConsultantLocationMap extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_consultantlocation);
		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Expects the starting Intent to carry a bundle extra named fendelia.response that holds
		// the Consultant under the key response. If either is absent, this line throws
		// NullPointerException. The stored integer coordinates are divided by 1E6 for display, so
		// 39904200 shows as 39.9042.
		Consultant consultant = (Consultant) getIntent().getBundleExtra("fendelia.response").getParcelable("response");
		((TextView) findViewById(R.id.txtTitle)).setText(consultant.getName());
		((TextView) findViewById(R.id.txtContent)).setText(
				consultant.getLat() / 1E6 + ", " + consultant.getLon() / 1E6);
	}
}
