/*
 * Form for editing a consignee's name, phone, street and province/city/county, with the region
 * picked through three linked spinners. The region lists are parsed from the "data.js" asset into
 * static lists that all instances share. They are indexed so cityList[p] holds province p's cities
 * and countyList[p][c] holds the counties of city c in province p. The form is filled from
 * UCUtils, checked on save and written back there. A changed address refreshes settlement data
 * with the passed-in total price; otherwise the screen returns RESULT_OK. A ShopcartFavorResponse
 * from a request becomes the screen's result.
 */
package com.dorvino.juse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.adapter.QSimpleAdapter;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;
import com.dorvino.juse.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsigneeInfoActivity extends BaseActivity implements View.OnClickListener {
	@From(R.id.title_back_btn)
	private View backBtn;
	
	@From(R.id.save_btn)
	private View saveBtn;
	
	@From(R.id.consignee_name)
	private EditText nameText;
	
	@From(R.id.consignee_phone)
	private EditText phoneText;
	
	@From(R.id.consignee_street)
	private EditText streetText;
	
	@From(R.id.consignee_province)
	private MySpinner provinceListView;
	
	@From(R.id.consignee_city)
	private MySpinner cityListView;	
	
	@From(R.id.consignee_county)
	private MySpinner countyListView;
	
	/**
	 * Static, so the asset is parsed once per process. The three lists line up by index: province,
	 * then city within province, then county within city.
	 */
	private static List<String> provinceList;
	private static List<List<String>> cityList;
	private static List<List<List<String>>> countyList;	

	/**
	 * Read from the intent or saved state; used only as the argument to
	 * SettlementCenterActivity.refreshData.
	 */
	private int totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consignee_info);
		Injector.inject(this);
		
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		
		// Parsing runs when any list is null. A failure partway leaves the later lists null, and
		// the next creation parses again.
		if(provinceList == null || cityList == null || countyList == null){
			//初始化省市县的数据
			BufferedReader reader = null;
			try{
				AssetManager am = getAssets();
		        InputStream is = am.open("data.js");    
		        reader = new BufferedReader(new InputStreamReader(is));
		        String line = "";
		        StringBuilder sBuilder = new StringBuilder();
		        while((line = reader.readLine()) != null){
		        	sBuilder.append(line);
		        }
		        String str = sBuilder.toString();
		        
		        // The joined text is split into three ';'-separated parts, and each is cut back to
		        // its first '[' so only the array literal reaches the JSON parser. Example: the
		        // part p = ["A","B"] becomes ["A","B"].
		        String[] arr = str.split(";");
		        
		        int index = arr[0].indexOf("[");
		        arr[0] = arr[0].substring(index);
		        provinceList = getProvinceList(arr[0]);
		        
		        index = arr[1].indexOf("[");
		        arr[1] = arr[1].substring(index);
		        cityList = getCityList(arr[1]);
		        
		        index = arr[2].indexOf("[");
		        arr[2] = arr[2].substring(index);
		        countyList = getCountyList(arr[2]);
		        
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(reader != null){
						reader.close();
					}
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}		
		}
		
		provinceListView.setAdapter(new MyAddressAdapter(this, provinceList));
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		        // The chosen province's index selects its city list and is stored as the city
		        // spinner's tag for the county lookup. The county spinner is emptied, and both
		        // lower spinners reset to placeholder text with selected id -1, which onClick
		        // treats as not chosen.
		        List<String> datas = cityList.get(position);
		        
		        cityListView.setTag(position);
		        cityListView.setAdapter(new MyAddressAdapter(ConsigneeInfoActivity.this, datas));
		        countyListView.setAdapter(null);
		        cityListView.setText("城市");
		        cityListView.setSelectedItemId(-1);
		        countyListView.setText("市区");
		        countyListView.setSelectedItemId(-1);
			}
		});
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		        // The tag comes from the province listener or from the prefill below. Example:
		        // province 2 and city 0 give countyList.get(2).get(0).
		        Integer provinceIndex = (Integer) cityListView.getTag();//得到当前选中的省份的位置
		        List<String> datas = countyList.get(provinceIndex).get(position);
		        
		        countyListView.setAdapter(new MyAddressAdapter(ConsigneeInfoActivity.this, datas));
		        countyListView.setText("市区");
		        countyListView.setSelectedItemId(-1);
			}
		});
		
		// The prefill walks down one level at a time, and a lower spinner gets data only after the
		// level above matched a stored name. setSelectItem's Long is used as the list index, and
		// null stops the prefill.
		String province = UCUtils.getProvince();
		
		if (!TextUtils.isEmpty(province)) {
			Long provincePosition = provinceListView.setSelectItem(province);
			if (provincePosition != null) {
				List<String> datas = cityList.get(provincePosition.intValue());
				cityListView.setTag(provincePosition.intValue());
				cityListView.setAdapter(new MyAddressAdapter(this, datas));

				String city = UCUtils.getCity();
				if (!TextUtils.isEmpty(city)) {
					Long cityPosition = cityListView.setSelectItem(city);
					if (cityPosition != null) {
						List<String> counties = countyList.get(provincePosition.intValue()).get(cityPosition.intValue());
						countyListView.setAdapter(new MyAddressAdapter(this, counties));
						String county = UCUtils.getCounty();
						if (!TextUtils.isEmpty(county)) {
							countyListView.setSelectItem(county);
						}
					}
				}
			}
		}
	
	
	    // Without saved state, the total price is read from the intent extras under the same key.
	    if(savedInstanceState == null){
	        savedInstanceState = getIntent().getExtras();
	    }
        totalPrice = savedInstanceState.getInt("totalPrice");

		String name = UCUtils.getName();
		String phone = UCUtils.getPhone();
		String street = UCUtils.getStreet();
		
		nameText.setText(name);
		phoneText.setText(phone);
		streetText.setText(street);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("totalPrice", totalPrice);
		super.onSaveInstanceState(outState);
	}

	
	@Override
	protected void onRequestSuccess(Response response, Serializable ext) {
		// Only this response type is handled: it goes back under "shopcartFavorResponse" with
		// RESULT_OK, and the screen closes.
		if(response instanceof ShopcartFavorResponse){
			ShopcartFavorResponse shopcartFavorResponse = (ShopcartFavorResponse) response;
			Intent data = new Intent();
			data.putExtra("shopcartFavorResponse", shopcartFavorResponse);
			setResult(RESULT_OK, data);
			finish();
		}		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backBtn)){
			finish();
		}else if(v.equals(saveBtn)){
			// Values are trimmed, so input that is only whitespace counts as empty.
			String name = nameText.getText().toString().trim();
			String phone = phoneText.getText().toString().trim();
			String street = streetText.getText().toString().trim();
			
			// Checks run in this order and stop at the first failure, each showing a notice
			// dialog. UCUtils.checkTeleNumber alone decides whether the phone is valid.
			if(TextUtils.isEmpty(name)){
				showAlertDialog(this.getString(R.string.notice_title), "收件人姓名不能为空");
				return;
			}
			if(!UCUtils.checkTeleNumber(phone)){
				showAlertDialog(this.getString(R.string.notice_title), "电话输入有误");
				return;
			}
			if(TextUtils.isEmpty(street)){
				showAlertDialog(this.getString(R.string.notice_title), "街道信息不能为空");
				return;
			}
			// -1 is the not-chosen marker set whenever a higher level changes.
			if(provinceListView.getSelectedItemId() == -1){
				showAlertDialog(this.getString(R.string.notice_title), "省份不能为空");
				return;
			}
			if(cityListView.getSelectedItemId() == -1){
				showAlertDialog(this.getString(R.string.notice_title), "城市不能为空");
				return;
			}
			if(countyListView.getSelectedItemId() == -1){
				showAlertDialog(this.getString(R.string.notice_title), "市区不能为空");
				return;
			}

			String province = String.valueOf(provinceListView.getSelectedItem());
			String city = String.valueOf(cityListView.getSelectedItem());
			String county = String.valueOf(countyListView.getSelectedItem());
			
			// The comparison reads the previous values, so it runs before the new ones are stored;
			// refreshData reads the stored address, so it runs after.
			boolean addressChange = isAddressChange(province, city, county);
			UCUtils.setName(name);
			UCUtils.setPhone(phone);
			UCUtils.setProvince(province);
			UCUtils.setCity(city);
			UCUtils.setCounty(county);
			UCUtils.setStreet(street);			
			
			if(addressChange){//如果地址信息变化,刷新结算数据
				SettlementCenterActivity.refreshData(this, totalPrice);
			}else{
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();							
			}
		}		
	}
	
	/**
	 * Compares the new choice with the stored values. A stored null never equals a non-null new
	 * value, so a first save with no stored address counts as a change.
	 */
	private boolean isAddressChange(String province, String city,String county){
        String _province = UCUtils.getProvince();
        String _city = UCUtils.getCity();
        String _county = UCUtils.getCounty();
        
        return !province.equals(_province) || !city.equals(_city) || !county.equals(_county);
	}
	
	/**
	 * Shows each name as a plain black TextView, padded 1dp left and top and 5dp right and bottom.
	 */
	class MyAddressAdapter extends QSimpleAdapter<String>{

		public MyAddressAdapter(Context context, List<String> datas) {
			super(context, datas);
		}

		@Override
		protected View newView(Context context, ViewGroup parent) {
			TextView tv = new TextView(context);
			tv.setPadding((int)QConvert.DipToPixel(1), (int) QConvert.DipToPixel(1), (int)QConvert.DipToPixel(5), (int) QConvert.DipToPixel(5));
			tv.setTextColor(Color.rgb(0, 0, 0));
			return tv;
		}

		@Override
		protected void bindView(View view, Context context, String data,
				int position) {
			TextView tv = (TextView) view;
			tv.setText(data);
			
		}

	}	
	
	/**
	 * Copies a JSON array into a list of strings in the same order; a text that is not a JSON
	 * array throws JSONException.
	 */
	public static List<String> getProvinceList(String province) throws JSONException{
		
		JSONArray array = new JSONArray(province);
		
		List<String> list = new ArrayList<String>(array.length());
		
		for(int j = 0; j < array.length(); j++){
			list.add(array.getString(j));
		}			
		return list;
	}
	
	/**
	 * Two levels: each element must itself be an array, or getJSONArray throws, and each becomes
	 * one province's city list.
	 */
	public static List<List<String>> getCityList(String city) throws JSONException{
		
		JSONArray array = new JSONArray(city);
		
		List<List<String>>  list = new ArrayList<List<String>> (array.length());
		
		for(int j = 0; j < array.length(); j++){
			JSONArray subArray = array.getJSONArray(j);
			List<String> list1 = new ArrayList<String>(subArray.length());
			for(int m = 0; m < subArray.length(); m++){
				list1.add(subArray.getString(m));
			}				
			list.add(list1);			
		}			
		return list;
	}
	
	/**
	 * Three levels, giving countyList[province][city] as a list of county names; any level that is
	 * not an array throws.
	 */
	public static List<List<List<String>>> getCountyList(String county) throws JSONException{
		
		JSONArray array = new JSONArray(county);
		
		List<List<List<String>>>  list = new ArrayList<List<List<String>>> (array.length());
		
		for(int j = 0; j < array.length(); j++){
			JSONArray level2Array = array.getJSONArray(j);
			List<List<String>> list2 = new ArrayList<List<String>>(level2Array.length());
			
			for(int m = 0; m < level2Array.length(); m++){
				JSONArray level3Array = level2Array.getJSONArray(m);
				List<String> list3 = new ArrayList<String>(level3Array.length());
				
				for(int n = 0; n < level3Array.length(); n++){
					list3.add(level3Array.getString(n));
				}
				
				list2.add(list3);
			}			
			list.add(list2);			
		}			
		return list;
	}	
	
	
}
