/*
 * Background IntentService: each queued intent runs syncDatabase on the service's worker thread.
 * syncDatabase currently only opens the preference file and the Volley singleton. updateRunnable
 * reaches the same method through runDbUpdate.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import android.app.IntentService;
import android.content.Intent;

import my.com.zalvabex.qrpayment_collect.db.SupplierDbHelper;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

public class MiniPOSDBUpdateService extends IntentService {
		
	SupplierDbHelper localDb;
	
	public MiniPOSDBUpdateService() {
		 // Names the worker thread that onHandleIntent runs on.
		 super("MiniPOSLocalDBUpdate");
	}
	
	
	Runnable updateRunnable = () -> {
		runDbUpdate();
	};
	
	private void runDbUpdate(){
		syncDatabase();
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		// Database helper fetched once per service instance, after the application context is
		// available.
		localDb = SupplierDbHelper.getInstance(getApplicationContext());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		syncDatabase();
	}
	
	
	private void syncDatabase(){
		
		getApplicationContext().getSharedPreferences("ipay88refs", MODE_PRIVATE);
		
		VolleySingleton.getInstance(getApplicationContext());
	}
	
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

}
