package com.calmeno.prayontime.custom.views;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog {
	private static CustomProgressDialog _instance = null;
	private ProgressDialog pDialog=null;

	public CustomProgressDialog()
	{
	}
	
	/**
	 * Reuses the dialog if one already exists and only changes its title and message. Otherwise it
	 * shows a new indeterminate dialog that back and outside touches cannot dismiss.
	 */
	public void showDialog(Context context, String title, String message){
		try{
			if(pDialog != null){
				pDialog.setTitle(title);
				pDialog.setMessage(message);
			} else {
				pDialog = ProgressDialog.show(context, title, message, true);
				pDialog.setCancelable(false);
				pDialog.setCanceledOnTouchOutside(false);
			}
		}catch(Exception e){
			System.out.println("LocalliteProgressDialog on showDialog ERROR = "+e);
		}
	}
	
	public void hideDialog(){
		try{
	        // Does nothing until getInstance() has created the shared instance. It then drops both
	        // the dialog and the instance, even when dismiss throws, so the next getInstance()
	        // returns a new object.
	        if(_instance != null){
	            _instance = null;
	            if(pDialog!=null){
	                ProgressDialog dialog = pDialog;
	                pDialog = null;
	                dialog.dismiss();
	            }
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static CustomProgressDialog getInstance(){
        if(_instance == null){
            _instance = new CustomProgressDialog();
        }
        return _instance;
	}
	
	public void setMessage(String message){
		pDialog.setMessage(message);
	}
}
