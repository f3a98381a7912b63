/*
 * Binds to the certificate installer service and keeps its binder for getInstaller. The intent's
 * action is the interface's full class name and its package is the interface's Java package. The
 * binder arrives later through onServiceConnected, so getInstaller returns null until then and
 * again after a disconnect. unbindProxyServices undoes the bind only when mBound shows that
 * bindService was called.
 */
package com.symbol.mxmf.csp.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.symbol.osx.proxyframework.ICertInstallerService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectToService {
	
	private static String TAG ="CertMgr";
	/**
	 * Static, so all instances share the one binder, and a disconnect on any connection clears it
	 * for every instance.
	 */
	private static ICertInstallerService CertInstaller = null;
	private Context mConnectToService;
	private boolean mBound = false;
	BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();

	public ServiceConnection mProxyCertInstallerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            CertInstaller = ICertInstallerService.Stub.asInterface(binder);
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            CertInstaller = null;
        }
    };

    
	public ConnectToService(Context contextFrameworkService) {
		mConnectToService = contextFrameworkService;
		Log.i (TAG, "MxFrameworkHelper:  mContextFrameworkService="+mConnectToService);
	}
	public ICertInstallerService getInstaller()
	{
		
		return CertInstaller;
	}
	public void bindProxyServices () {
		
		try {
			
			Intent mCertInstallServiceIntent = new Intent(ICertInstallerService.class.getName());
			// Setting a package keeps the service intent from being implicit, which bindService
			// rejects on current Android.
			mCertInstallServiceIntent.setPackage(ICertInstallerService.class.getPackage().getName());
			mConnectToService.bindService(mCertInstallServiceIntent,mProxyCertInstallerConnection, Context.BIND_AUTO_CREATE);
			mBound = true;
		
		}
        catch (SecurityException ex)
        {
            // A SecurityException here leaves mBound false, so a later unbindProxyServices does
            // nothing.
            ex.printStackTrace();
        }		
	}
	
	
	/**
	 * Unbinding is skipped unless bindProxyServices has bound the connection, whether or not a
	 * binder is currently held.
	 */
	public void unbindProxyServices() {
		if (mBound) {
			mConnectToService.unbindService(mProxyCertInstallerConnection);
			mBound = false;
		}
	}

	enum Event {
		Event, 
		Stop
	}
}
