/*
 * Starts background work by sending Intents to a subclass's Service and reports each completion to
 * registered listeners. createRequest first looks for a pending Intent with the same worker type
 * and parameters and returns its id. Otherwise it picks a random id, builds an Intent that carries
 * the type, a ResultReceiver, the id and the parameters, starts the service and records the Intent
 * under that id. When the receiver gets a result, handleResult drops the id from the pending map
 * and calls each listener that is still alive. The pending map is guarded by the helper's own
 * monitor, and the listener list is guarded by a separate lock.
 */
package com.jalvono.delphi.obu.domain.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.ObjectUtils;

public abstract class AbstractRequestHelper implements RequestHelper {
    
	/**
	 * The application context is stored, so the helper never holds on to the caller's Activity.
	 */
	private Context mContext;
    private Random sRandom = new Random();    
    /**
     * new Handler() binds to the Looper of the constructing thread. Result callbacks run on that
     * thread, so the helper must be built on a thread that has a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * One receiver instance is placed in every Intent. It routes all results back into
     * handleResult.
     */
    private RequestServiceReceiver mRequestServiceReceiver = new RequestServiceReceiver(mHandler);
    /**
     * Maps a request id to the Intent that was started for it. An id is present only while that
     * request is pending.
     */
    private SparseArray<Intent> mRequestSparseArray = new SparseArray<Intent>();
    /**
     * Listeners are held through WeakReferences, so registering does not keep them alive. Cleared
     * references are pruned during dispatch.
     */
    private final ArrayList<WeakReference<OnRequestFinishedListener>> mListenerList = new ArrayList<WeakReference<OnRequestFinishedListener>>();
    
    private class RequestServiceReceiver extends ResultReceiver {
    	
    	RequestServiceReceiver(Handler h) {
    		super(h);
    	}
    	
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            handleResult(resultCode, resultData);
        }
    }
    
    /**
     * Subclasses name the Service class that each generated Intent targets.
     */
    protected abstract Class getRequestServiceClass();
    
    protected RequestServiceReceiver getRequestServiceReceiver() {
    	return mRequestServiceReceiver;
    }
    
    protected Context getContext() {
    	return mContext;
    }
    
    public AbstractRequestHelper(Context context) {
    	mContext = context.getApplicationContext();
    }
    
    /**
     * Duplicates are found with equals among live references only. Cleared references are left for
     * handleResult to prune.
     */
    public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
        synchronized (mListenerList) {
            // Skip listeners that are already registered
            for (WeakReference<OnRequestFinishedListener> weakRef : mListenerList) {
                final OnRequestFinishedListener _listener = weakRef.get();
                if (_listener != null && _listener.equals(listener)) {
                    return;
                }
            }

            mListenerList.add(new WeakReference<OnRequestFinishedListener>(listener));
        }
    }
    
    /**
     * Removes only the first live match. The add method blocks duplicates, so at most one live
     * match exists.
     */
    public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
        synchronized (mListenerList) {
            final int listenerListSize = mListenerList.size();
            for (int i = 0; i < listenerListSize; i++) {
                final WeakReference<OnRequestFinishedListener> weakRef = mListenerList.get(i);
                final RequestHelper.OnRequestFinishedListener _listener = weakRef.get();
                if (_listener != null && _listener.equals(listener)) {
                    mListenerList.remove(i);
                    break;
                }
            }
        }
    }
    
    /**
     * True from the time createRequest records an id until handleResult removes it.
     */
    public synchronized boolean isRequestInProgress(int requestId) {
    	return mRequestSparseArray.indexOfKey(requestId) >= 0;
    }
    
    /**
     * Any non-negative code counts as success, so 0 gives true and -1 gives false.
     */
    public boolean isRequestSuccessful(int resultCode) {
        return resultCode > -1;
    }
    
    protected void handleResult(int resultCode, Bundle resultData) {
    	final int requestId = resultData.getInt("com.jalvono.android.extras.requestId");

        // The id is removed before listeners run, so isRequestInProgress already reports false
        // inside their callbacks.
        synchronized (this) {
            mRequestSparseArray.remove(requestId);
        }

        synchronized (mListenerList) {
	        for (int i = 0; i < mListenerList.size(); i++) {
	            final OnRequestFinishedListener listener = mListenerList.get(i).get();
	            if (listener != null) {
	            	listener.onRequestFinished(requestId, resultCode, resultData);
	            } else {
	                mListenerList.remove(i);
	                // Steps back after a removal so the element that slid into index i is not
	                // skipped.
	                i--;
	            }
	        }
        }
    }
    
    /**
     * Draws an id from 0 to 999999. It can never equal the Integer.MIN_VALUE "not found" value.
     */
    protected int getMaxRandomRequestId() {
    	return sRandom.nextInt(1000000);
    }
    
    /**
     * Scans the pending Intents in order. A match needs the same worker type (a missing type extra
     * reads as -1) and every parameter of the request equal to the saved extras. Extra keys in the
     * saved Intent are ignored, so an empty parameter map matches any pending request of that
     * type. Returns Integer.MIN_VALUE when nothing matches.
     */
    private int retrieveRequestIdFromRequestArray(RequestProperties requestProperties) {
    	if(requestProperties == null)
    		throw new NullPointerException("requestProperties object is NULL");
    	
    	int requestId = Integer.MIN_VALUE;
    	int requestSparseArrayLength = mRequestSparseArray.size();
    	
    	for(int i = 0; i < requestSparseArrayLength; i++)
    	{

    		Intent savedIntent = mRequestSparseArray.valueAt(i);    		
    		if(savedIntent.getIntExtra("com.jalvono.data.request.extras.workerType", -1) == requestProperties.getType()) {
    			
    			boolean isFound = true;
    			for(Map.Entry<String, Object> paramEntery : requestProperties.getParametersMap().entrySet()) {
    				if(!isEqual(paramEntery, savedIntent)) {
    					isFound = false;
    					break;
    				}
    			}
    			
    			if(isFound) {
    				requestId = mRequestSparseArray.keyAt(i);
    				break;
    			}
    		}
    	}
    	
    	return requestId;
    }
    
    /**
     * Compares one parameter with the saved Intent's extra, reading the extra by the value's
     * runtime type. Missing primitive extras read as their default, so an Integer parameter of 0
     * matches an Intent that lacks the key. A null parameter matches only when the string extra is
     * absent or null, which fits putValueIntoIntent never storing null values. Parcelable is
     * tested before Serializable, so an object that implements both is compared as a Parcelable.
     * Unsupported types throw a RuntimeException.
     */
    private boolean isEqual(Map.Entry<String, Object> paramEntery, Intent savedIntent) {
    	
    	if(paramEntery == null)
    		throw new NullPointerException("Map entry object is NULL");
    	
    	if(savedIntent == null)
    		throw new NullPointerException("savedIntent object is NULL");
    	
    	boolean isFound = false;
    	
    	if (paramEntery.getValue() == null) {
    		isFound = savedIntent.getStringExtra(paramEntery.getKey()) == paramEntery.getValue();  
    	} else if (paramEntery.getValue() instanceof String) {
    		isFound = ObjectUtils.equals(savedIntent.getStringExtra(paramEntery.getKey()), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Boolean) {
    		isFound = ObjectUtils.equals(savedIntent.getBooleanExtra(paramEntery.getKey(), false), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Byte) {
    		isFound = ObjectUtils.equals(savedIntent.getByteExtra(paramEntery.getKey(), (byte) 0), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Short) {
    		isFound = ObjectUtils.equals(savedIntent.getShortExtra(paramEntery.getKey(), (short) 0), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Integer) {
    		isFound = ObjectUtils.equals(savedIntent.getIntExtra(paramEntery.getKey(), 0), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Float) {
    		isFound = ObjectUtils.equals(savedIntent.getFloatExtra(paramEntery.getKey(), 0), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Double) {
    		isFound = ObjectUtils.equals(savedIntent.getDoubleExtra(paramEntery.getKey(), 0), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Parcelable) {
    		isFound = ObjectUtils.equals(savedIntent.getParcelableExtra(paramEntery.getKey()), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Serializable) {
    		isFound = ObjectUtils.equals(savedIntent.getSerializableExtra(paramEntery.getKey()), paramEntery.getValue());
    	} else if (paramEntery.getValue() instanceof Long) {
    		isFound = ObjectUtils.equals(savedIntent.getLongExtra(paramEntery.getKey(), (long) 0), paramEntery.getValue());
    	} else {
    		throw new RuntimeException("Unknown type exception found");
    	}
    	
    	return isFound;
    }
 
    /**
     * Writes the type, receiver and id first, then each parameter. The subclass hook runs last, so
     * it can add to or overwrite any earlier extra.
     */
    private Intent generateIntent(RequestProperties requestProperties, int requestId) {
    	if(requestProperties == null)
    		throw new NullPointerException("requestProperties object is NULL");
    	
    	final Intent intent = new Intent(getContext(), getRequestServiceClass());
        intent.putExtra("com.jalvono.data.request.extras.workerType", requestProperties.getType());
        intent.putExtra("com.jalvono.data.request.extras.receiver", getRequestServiceReceiver());
        intent.putExtra("com.jalvono.data.request.extras.requestId", requestId);
        
        for(Map.Entry<String, Object> paramEntery : requestProperties.getParametersMap().entrySet()) {
        	putValueIntoIntent(paramEntery, intent);
        }
        
        putExtraIntentPropertiesForCertainRequests(intent);

        return intent;        
    }
    
    /**
     * Null values are skipped, so their keys are absent from the Intent. Unsupported types throw a
     * RuntimeException instead of being dropped.
     */
    private void putValueIntoIntent(Map.Entry<String, Object> paramEntry,Intent intent) {
    	
    	if(paramEntry == null)
    		throw new NullPointerException("Map entry object is NULL");
    	
    	if(intent == null)
    		throw new NullPointerException("Intent object is NULL");
    	
    	if (paramEntry.getValue() != null) {
    		if (paramEntry.getValue() instanceof String) {
	    		intent.putExtra(paramEntry.getKey(), (String) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Boolean) {
	    		intent.putExtra(paramEntry.getKey(), (Boolean) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Byte) {
	    		intent.putExtra(paramEntry.getKey(), (Byte) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Short) {
	    		intent.putExtra(paramEntry.getKey(), (Short) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Integer) {
	    		intent.putExtra(paramEntry.getKey(), (Integer) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Long) {
	    		intent.putExtra(paramEntry.getKey(), (Long) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Float) {
	    		intent.putExtra(paramEntry.getKey(), (Float) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Double) {
	    		intent.putExtra(paramEntry.getKey(), (Double) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Parcelable) {
	    		intent.putExtra(paramEntry.getKey(), (Parcelable) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Serializable) {
	    		intent.putExtra(paramEntry.getKey(), (Serializable) paramEntry.getValue());
	    	} else if (paramEntry.getValue() instanceof Long) {
	    		intent.putExtra(paramEntry.getKey(), (Long) paramEntry.getValue());
	    	} else {
	    		throw new RuntimeException("Unknown type exception found");
	    	}
    	}
    }
    
    /**
     * Empty by default. Subclasses override it to add extras to every Intent they create.
     */
    protected void putExtraIntentPropertiesForCertainRequests(Intent intent) {
    	
    }
    
    /**
     * Returns the id of a matching pending request, or starts the service with a new random id. A
     * null requestProperties throws NullPointerException. Request threads call this too (e.g. for unit
     * types while saving user info), so the pending map is used under the helper's lock.
     */
    public synchronized int createRequest(RequestProperties requestProperties) {
    	
    	int requestId = retrieveRequestIdFromRequestArray(requestProperties);
    	// Integer.MIN_VALUE means no identical request is pending, so a new one is started.
    	if(requestId == Integer.MIN_VALUE) {
        	requestId = getMaxRandomRequestId();

	        final Intent intent = generateIntent(requestProperties, requestId);
	        getContext().startService(intent);
	        // The id is recorded while the helper's lock is still held. A result handled on the
	        // Handler thread must wait for this lock in handleResult, so the id is always stored
	        // before it can be removed.
	        mRequestSparseArray.append(requestId, intent); 	
    	}
    	return requestId;
    }        

}
