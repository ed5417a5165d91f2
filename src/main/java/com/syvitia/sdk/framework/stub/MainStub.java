/*
 * Owns a fixed set of stubs and drives their lifecycle. The constructor registers the path,
 * persistence, log, instance and push stubs in that order, and onCreate, onStartUp and onDestroy
 * call each stub in that same order. The path and persistence stubs are process-wide singletons;
 * the others belong to this MainStub. stubMap lets callers fetch a stub by its class.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainStub {
	private Context context;
	private Map<Class, Stub> stubMap = new HashMap<Class, Stub>();
	
	private List<Stub> stubs = new ArrayList<Stub>();

	private Components components;
	
	public MainStub() {
		
		stubs.add(0, PathStub.sharedInstance());
		stubMap.put(PathStub.class, PathStub.sharedInstance());
		
		stubs.add(1, PersistenceStub.sharedInstance());
		stubMap.put(PersistenceStub.class, PersistenceStub.sharedInstance());
		
		LogStub logStub = new LogStub();
		stubs.add(2, logStub);
		stubMap.put(LogStub.class, logStub);
		
		InstanceStub instanceStub = new InstanceStub();
		stubs.add(3,instanceStub);
		stubMap.put(InstanceStub.class,instanceStub);
		
		PushStub pushStub = new PushStub();
		stubs.add(4,pushStub);
		stubMap.put(PushStub.class,pushStub);
	}

	public void onCreate(Context context) {
		// A null context skips every stub's onCreate, and this MainStub keeps no context.
		if (context == null) {
			return;
		}
		this.context = context;
		for (Stub stub : stubs) {
			stub.onCreate(this, context);
		}
	}

	/**
	 * Stubs are destroyed in creation order, not reversed.
	 */
	public void onDestroy() {
		for (Stub stub : stubs) {
			stub.onDestroy();
		}
	}
	
	public void onStartUp(IGGConfigurationProvider config) {
		for (Stub stub : stubs) {
			stub.onStartUp(config);
		}
	}
	
	public InstanceStub instanceStub(){
		return (InstanceStub) stubMap.get(InstanceStub.class);
	}

	public PushStub pushStub(){
		return (PushStub) stubMap.get(PushStub.class);
	}

	/**
	 * The feature components, built on first use over this stub's InstanceStub.
	 */
	public synchronized Components getComponents(){
		// Built once; the synchronized method makes concurrent first callers share one Components.
		if (components == null) {
			components = new Components(instanceStub());
		}
		return components;
	}
}
