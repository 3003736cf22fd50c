/*
 * Lets the user view, add and save emergency contacts, then passes the saved list on to
 * WatchService. initEvent requests the stored contacts as flag 1. Each returned
 * "phone,name,number" entry is sorted by its number and shown as an editable row, and only then is
 * the add button given its listener. The right-bar "完成" action gathers every row, posts them as
 * flag 2, and on that response sends watchMessage through the service binder, binding the service
 * first when no binder is held yet.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.others.WatchService;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommonContacts extends UltimateNetFrag {
    Button addContants;
    View footView;
    LinearLayout linearContainer;
    LayoutInflater inflater;   
    /**
     * Comma-joined "phone,name,number" strings from the last save. They are placed into
     * watchMessage once the flag-2 response arrives.
     */
    String PhoneNameNum;
    /**
     * Kept in a field so that onServiceConnected can send it when a bind started in onConnComplete
     * finishes.
     */
    String watchMessage;
    private WatchService.WatchBinder watchBinder;
    private boolean serviceBound;
    private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			watchBinder = ((WatchService.WatchBinder)binder);
			  // The message goes out on connect only if both the socket and the writer exist.
			  // Otherwise it is not sent.
			  if(watchBinder.getSocketExist()&&watchBinder.getWriteExist()){
				  watchBinder.sendMessage(watchMessage);
			  
			  }
		}
	};
	


    @Override
    protected int setContentView() {
        return R.layout.lay_frag_commoncontants;
    }

    @Override
    protected void initView() {
    	inflater = getActivity().getLayoutInflater();
    	setFlexRightText("完成");
        setFlexTitle("常用联系人");
        setOnFlexibleClickListener();
        addContants = (Button)findViewById(R.id.btn_addcontants);
        linearContainer = (LinearLayout)findViewById(R.id.linear_container);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
    	// The trailing 1 comes back as the flag in onConnComplete and selects the branch that
    	// loads contacts.
    	openUrl(Cons.URL.BASE + "/service/watch/get_linkman",0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    	
    }
    
    
    
    

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
    	switch (flag){
    	case 1:
        	Log.i("CommonContacts",result);

            // A null or empty body, or the literal text "null", means no contacts are stored, so a
            // toast is shown instead of any rows.
            if(result!=null&&!"".equals(result)&&!"null".equals(result)){

                // The server returns quotes as "&quot;", so they are turned back into real quotes
                // before the JSON is parsed.
                String str=result.replace("&quot;","\"");
                List<String> list = JsonFormat.formatArray(str);
                Log.i("CommonContacts list.toString():", list.get(0));

                Object[] storarr ;
                String num="";
                // key each entry by its trailing number so the contacts come out in order
                Map<Integer,String> map=new HashMap<>();
                for(int j=0;j<list.size();j++) {
                    // The key is the text after the entry's last comma, so Integer.valueOf throws
                    // if it is not a number. Entries with the same number overwrite each other.
                    num=list.get(j).substring(list.get(j).lastIndexOf(",")+1);
                    map.put(Integer.valueOf(num),list.get(j));
                }
                // The TreeMap orders entries by ascending number, so entries numbered 3, 1, 2 are
                // shown as 1, 2, 3.
                Map<Integer,String> map2= new TreeMap<Integer,String>();
                for(int j=0;j<map.size();j++) {
                    map2.putAll(map);
                }
                Collection<String > col=map2.values();
                storarr=col.toArray();

                LayoutInflater inflater=LayoutInflater.from(getActivity());

                for(int j=0;j<storarr.length;j++){
                    View itemview=inflater.inflate(R.layout.lay_frag_addcontants_item,linearContainer,false);
                    TextView tvnum=(TextView)itemview.findViewById(R.id.tv_num);
                    EditText etname=(EditText)itemview.findViewById(R.id.et_name);
                    EditText etphone=(EditText)itemview.findViewById(R.id.et_phone_num);
                    // Each entry splits as phone, name, number. For "555,Ann,2" the row shows 2,
                    // Ann and 555. A comma inside a name would shift these fields.
                    String []arr=storarr[j].toString().split(",");
                    linearContainer.addView(itemview);
                    tvnum.setText(arr[2]);
                    etname.setText(arr[1]);
                    etphone.setText(arr[0]);
                }


            }else{
                Toast.makeText(getActivity(),"还未添加紧急联系人",Toast.LENGTH_SHORT).show();
            }
        	
        	// The add button gets its listener only in this branch, so it adds rows only after the
        	// first contact response has arrived.
        	addContants.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {

					LayoutInflater inflater=LayoutInflater.from(getActivity());
					 View addview=inflater.inflate(R.layout.lay_frag_addcontants_item,linearContainer,false);
					 TextView tvnum=(TextView)addview.findViewById(R.id.tv_num);
					 Log.i("Common  getChildCount1",String.valueOf(linearContainer.getChildCount()));
					 // The count is taken before the new row is added, so with two rows present
					 // the new row is labelled "3".
					 int num=linearContainer.getChildCount();
					 Log.i("Common  getChildCount2",String.valueOf(linearContainer.getChildCount()));
					 linearContainer.addView(addview);
					 tvnum.setText(String.valueOf(num+1));
				}
			});
        	
    		break;
    	case 2:
        	Log.i("Common2+++",result.toString());
        	SharedPreferences sp =getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // watch_imei is null if it was never stored under user_info, and then the text "null"
            // goes into the message.
            String watch_imei = sp.getString("watch_imei", null);
			watchMessage = "{1:1:0:232322:"+watch_imei+":S57:"+PhoneNameNum+"}\n";
			Intent serviceIntent = new Intent(getContext(),WatchService.class);
			// An existing binder is reused. Otherwise the service is bound and the connection
			// callback sends the message once it connects.
			if (watchBinder!=null) {
				if(watchBinder.getSocketExist()&&watchBinder.getWriteExist()){
					watchBinder.sendMessage(watchMessage);
				}
			} else {
				getContext().bindService(serviceIntent,connection , Service.BIND_AUTO_CREATE);
				serviceBound = true;
			}
    		break;
    		default:
    			break;
    	}
        
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        super.onConnError(result, flag, tag);
        Log.i("CommonContacts error:",result);
    }
    

	@Override
	public void onRightClickListener() {
		LinearLayout parentView =(LinearLayout) findViewById(R.id.linear_container);
		// Every child of the container is treated as a contact row holding a name field, a phone
		// field and a number label.
		String[] arr=new String[parentView.getChildCount()];
		for(int k=0;k<parentView.getChildCount();k++){
	    	LinearLayout view=(LinearLayout)parentView.getChildAt(k);	    	
	    	EditText etName=(EditText)view.findViewById(R.id.et_name);
	    	EditText etPhone=(EditText)view.findViewById(R.id.et_phone_num);
	    	TextView num=(TextView)view.findViewById(R.id.tv_num);	
	    	// Any row with an empty name or phone stops the whole save with a toast, and no
	    	// request is sent.
	    	if(!"".equals(etPhone.getText().toString())&&!"".equals(etName.getText().toString())){
			String  msg=etPhone.getText()+","+etName.getText()+","+num.getText();
			 arr[k]=msg;
	    	}else{
	    		Toast.makeText(getActivity(),"请输入详细信息",Toast.LENGTH_SHORT).show();
	    		return;
	    	}
		}

		Log.i("Common arr:",arr.toString());
		StringBuffer stringBuffer=new StringBuffer();
		// Rows "111,A,1" and "222,B,2" join to "111,A,1,222,B,2,". The next step removes the final
		// comma.
		for(int j=0;j<arr.length;j++){
			String test=arr[j].toString();
			stringBuffer.append(test+",");
		}
		String testStr=stringBuffer.toString();
		// drop the trailing comma, if any
		PhoneNameNum=testStr.isEmpty()?testStr:testStr.substring(0,testStr.length()-1);
        Map<String,String> map = new IdentityHashMap<>();
    	map.put("sess_id", getSessId());
    	Log.d("Common",String.valueOf(arr.length));
        // IdentityHashMap with distinct key instances lets "content[]" be sent once per contact
        for (int i = 0; i < arr.length; i++) {
            map.put(new String("content[]"), arr[i]);
        }
		// The save posts to the same get_linkman URL with flag 2, which selects the watch-message
		// branch.
		openUrl(Cons.URL.BASE + "/service/watch/get_linkman", map,2);
		// This toast appears as soon as the request is started, before any response arrives.
		Toast.makeText(getActivity(),"已保存联系人信息",Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service is unbound whenever bindService was called, even if no connection was made.
		if (serviceBound) {
			serviceBound = false;
			getContext().unbindService(connection);
		}
	}
}
