/*
 * Shows one appointment's details, filling labelled text views from the static
 * UserImpl.appointmentDetail JSON object. Each field comes from an upper-case key, and the first
 * missing key throws, which stops the rest of the fields from being filled.
 */
package cn.fendelia.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fendelia.mobile.R;
import cn.fendelia.mobile.business.impl.UserImpl;

import org.json.JSONObject;

/**
 * 预约详细信息Activity
 * 
 */
public class AppointmentDetailActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_appointmentdetail);
		// 设置返回监听
		this.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// 返回
				AppointmentDetailActivity.this.finish();
			}
		});
		try
		{
			/** 订单编号 */
			TextView txtOrderid = (TextView) this.findViewById(R.id.txtOrderid);
			/** 咨询日期 */
			TextView txtOrderDate = (TextView) this.findViewById(R.id.txtOrderDate);
			/** 预约时间 */
			TextView txtOrderTime = (TextView) this.findViewById(R.id.txtOrderTime);
			/** 金额 */
			TextView txtMoney = (TextView) this.findViewById(R.id.txtMoney);
			/** 预约状态 */
			TextView txtOrderStatus = (TextView) this.findViewById(R.id.txtOrderStatus);
			TextView txtCitizenName = (TextView) this.findViewById(R.id.txtCitizenName);
			/** 企业评价 */
			TextView txtEnterpriseEval = (TextView) this.findViewById(R.id.txtEnterpriseEval);
			/** 企业评级 */
			TextView txtEnterpriseGrade = (TextView) this.findViewById(R.id.txtEnterpriseGrade);
			/** 用户评价 */
			TextView txtUserEval = (TextView) this.findViewById(R.id.txtUserEval);
			/** 用户评级 */
			TextView txtUserGrade = (TextView) this.findViewById(R.id.txtUserGrade);
			TextView txtDictName = (TextView) this.findViewById(R.id.txtDictName);
			/** 咨询内容 */
			TextView txtContent = (TextView) this.findViewById(R.id.txtContent);
			/** 创建时间 */
			TextView txtCreateTime = (TextView) this.findViewById(R.id.txtCreateTime);

			// Read from a static field instead of the intent; if it is null, the first getString
			// throws and no field is filled.
			JSONObject appointment = UserImpl.appointmentDetail;
			txtOrderid.setText(appointment.getString("ORDER_ID"));
			txtOrderDate.setText(appointment.getString("A_DATE"));
			txtOrderTime.setText(appointment.getString("A_TIME"));
			// The amount is shown as returned, with the yuan unit appended.
			txtMoney.setText(appointment.getString("MONEY") + " 元");
			txtOrderStatus.setText(appointment.getString("ORDER_MSG"));
			txtCitizenName.setText(appointment.getString("CITIZEN_NAME"));
			txtEnterpriseEval.setText(appointment.getString("E_EVALUATION"));
			txtEnterpriseGrade.setText(appointment.getString("E_GRADE"));
			txtUserEval.setText(appointment.getString("U_EVALUATION"));
			txtUserGrade.setText(appointment.getString("U_GRADE"));
			txtDictName.setText(appointment.getString("DICT_NAME"));
			txtContent.setText(appointment.getString("A_CONTENT"));
			txtCreateTime.setText(appointment.getString("A_CREATETIME"));

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
