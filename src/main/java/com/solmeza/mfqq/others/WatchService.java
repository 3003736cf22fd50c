/*
 * Bound service that holds one long-lived TCP connection. onCreate opens the socket on a
 * background thread, taking host and port from the Base_url preferences with manifest metadata as
 * fallback, then reads lines until the stream ends and posts each parsed line to the Handler a
 * client supplied through the binder. Clients send text through WatchBinder and can block on
 * getSocketExist or getWriteExist until the connection exists or has failed. onDestroy closes
 * writer, reader and socket.
 */
package com.solmeza.mfqq.others;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bellebex.ultimatefram.app.UltimateService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 *    
 * 类名称：WatchService.java   长连接
 * 实时监听是否有消息。
 */   
public class WatchService  extends Service {  
	private WatchBinder binder = new WatchBinder();//数据传递载体
	private volatile Socket socket = null;
    private volatile BufferedWriter writer;
    /**
     * Set when opening or reading fails, so the waits in WatchBinder stop spinning.
     */
    private volatile boolean connectFailed = false;
    private Handler handler;
    
    BufferedReader reader;

    
    @Override  
    public IBinder onBind(Intent intent) {  
    	
        return binder;  
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				reader = null;
				try {
					// 与base_url相同：先取保存的设置（Base_url），为空时用清单中的配置
					socket = new Socket(getSharedPreferences("Base_url", MODE_PRIVATE).getString("watch_host", UltimateService.getStringMateData(WatchService.this, "watch_host")),
							getSharedPreferences("Base_url", MODE_PRIVATE).getInt("watch_port", UltimateService.getIntMateData(WatchService.this, "watch_port")));
					writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					while (true) {
						String result = reader.readLine();
						if (result == null) {
							break ;
						} else {
							Log.d("test++++", result);
							Message message = new Message();
							// Braces are stripped and the rest split on colons: {type:5} gives
							// [type, 5] and is posted with what 0, while {ping} gives one element
							// and is dropped.
							String[] tmp = result.replace("{","").replace("}","").split(":");
							message.obj = tmp;
							message.what = 0;
							if(tmp.length > 1){
								// Relies on setHandle having been called; otherwise the exception
								// ends the read loop and marks the connection as failed.
								handler.sendMessage(message);
							}
						}
					}
				} catch (Exception e) {
					connectFailed = true;
					Log.d("test", "watch connection error", e);
				}
			}
		}).start();
	}
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
    	Log.d("test", "service start");
    	return super.onStartCommand(intent, flags, startId); 
    }  
    
    @Override  
    public void onDestroy() {
        super.onDestroy();  
        Log.d("test", "service destroy");
        try {
        	if(writer != null){
        		writer.close();
        	}
        	if(reader != null){
        		reader.close();
        	}
        	if(socket != null && !socket.isClosed()){
        		socket.close();
        	}
		} catch (IOException e) {
			Log.d("test", e.getMessage());
		}
    }   
    
    //用于数据传递
    public class WatchBinder extends Binder {
    	//发送消息
    	public void sendMessage(final String message){
    		// Writes are skipped while there is no connected socket or writer; the message is
    		// written as given, with no newline appended.
    		if(socket != null && socket.isConnected() && writer != null){
    			Log.d("watchService messa++++", message);
    			new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							writer.write(message);
							writer.flush();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
					}
				}).start();
    		}
    	}
    	
    	//设置handler
    	public void setHandle(Handler h){
    		handler = h;
    	}
    	
    	//获取长连接状态
    	public Boolean getSocketExist(){
    		// Spins until the reader thread assigns the socket or flags failure, then reports
    		// whether a socket was created.
    		while (socket == null && !connectFailed) {}
    		return socket != null;
    	}
    	public Boolean getWriteExist(){
    		while (writer == null && !connectFailed) {}
    		return writer != null;
    	}
    }
}
