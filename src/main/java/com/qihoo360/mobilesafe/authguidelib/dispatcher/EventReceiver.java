/*
 * Receives broadcasts from the auth-guide SDK and its host and routes each one to the matching
 * piece of the auth-guide machinery. init picks the screen-on and screen-off action strings,
 * stores the EventDispatcher and registers this receiver for every handled action through
 * SdkEnv.broadcastProxy. onReceive then forwards screen and connectivity changes to the
 * dispatcher, turns permission request results into stored auth statuses and reports, and starts
 * queued, default or essential auth requests. Debug actions run only when SdkEnv.DEBUG is set;
 * they query, set and guide auth states and log the results or write them to test files on
 * external storage. init must run before any broadcast is handled, because onReceive compares the
 * action against fields that only init assigns.
 */
package com.qihoo360.mobilesafe.authguidelib.dispatcher;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.modules.ReportModule;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.report.ReportClient;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.FileUtil;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state beyond the dispatcher and the two screen action strings, so every broadcast is
 * handled on its own, in the order the intents arrive.
 */
public class EventReceiver extends BroadcastReceiver {
	public static final String ACTION_DEBUG_PRINT_AUTH_PREF = "action_debug_print_auth_pref";
	public static final String ACTION_DEBUG_QUERY_ALL_AUTH_STATUS = "action_debug_query_all_auth_status";
    public static final String ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2 = "action_debug_query_all_auth_status_2";
	public static final String ACTION_DEBUG_GUIDE_AUTH = "action_debug_guide_auth";
	public static final String ACTION_DEBUG_SET_AUTH_STATUS = "action_debug_set_auth_status";
	public static final String ACTION_DEBUG_REQUEST_AUTH = "action_debug_request_auth";
	public static final String ACTION_DEBUG_REQUEST_AUTH_FOR_UI = "action_debug_request_auth_for_ui";
	public static final String ACTION_DEBUG_IS_REQUEST_SUPPORTED = "action_debug_is_request_supported";
	public static final String ACTION_DEBUG_IS_ACTIVITY_JUMP_SUPPORTED = "action_debug_is_activity_jump_supported";
	public static final String ACTION_REQUEST_DEFAULT_AUTH = "action_main_page_authguide_request_default_auth";
	public static final String ACTION_REQUEST_ESSENTIAL_AUTH = "action_authguide_request_essential_auth";
	public static final String ACTION_SPEC_AUTH_REQUEST_RESULT = "action_spec_auth_request_result";
	public static final String ACTION_START_REQUEST_AUTH_IN_QUEUE = "action_start_request_auth_in_queue";
	public static final String ACTION_DEBUG_CHECK_ROM_ADAPTED = "action_check_rom_adapted";
	public static final String ACTION_DEBUG_CHECK_AUTH_STATUS = "action_check_auth_status";
	public static final String ACTION_DEBUG_START_GUIDE_AUTH = "action_start_guide_auth";
	public static final String EXTRA_TIMESTAMP = "extra_timestamp";
	public static final String EXTRA_AUTH_CODE = "extra_auth_code";
	/**
	 * Assigned only in init: the system screen actions when the code works as an SDK, otherwise
	 * the host's own screen action strings; until then they are null.
	 */
	private String ACTION_SCREEN_ON;
	private String ACTION_SCREEN_OFF;

	/**
	 * Receives screen and connectivity events; it is set only by init and is not checked for null
	 * before use.
	 */
	EventDispatcher mEventDispatcher = null;

	/**
	 * Each call assigns the fields again and registers this receiver once more with a new filter,
	 * so it is meant to be called once per receiver instance.
	 */
	public void init(EventDispatcher eventDispatcher) {
		// 区分SDK使用和非SDK使用
		ACTION_SCREEN_ON = SdkEnv.isWorkingAsSdk ? Intent.ACTION_SCREEN_ON
				: "com.qihoo360.mobilesafe.api.SCREEN_ON";
		ACTION_SCREEN_OFF = SdkEnv.isWorkingAsSdk ? Intent.ACTION_SCREEN_OFF
				: "com.qihoo360.mobilesafe.api.SCREEN_OFF";
		
		// The dispatcher is stored before registration, so it is already set when the first event
		// can arrive.
		mEventDispatcher = eventDispatcher;
		IntentFilter iFilter = new IntentFilter();

		iFilter.addAction(ACTION_SCREEN_ON); // 屏幕亮
		iFilter.addAction(ACTION_SCREEN_OFF); // 屏幕灭
		iFilter.addAction(ACTION_DEBUG_QUERY_ALL_AUTH_STATUS);
		iFilter.addAction(ACTION_DEBUG_GUIDE_AUTH);
		iFilter.addAction(ACTION_DEBUG_PRINT_AUTH_PREF);
		iFilter.addAction(ACTION_DEBUG_SET_AUTH_STATUS);
		iFilter.addAction(ACTION_DEBUG_CHECK_ROM_ADAPTED);
		iFilter.addAction(ACTION_DEBUG_CHECK_AUTH_STATUS);
		iFilter.addAction(ACTION_DEBUG_START_GUIDE_AUTH);
		iFilter.addAction(ACTION_DEBUG_REQUEST_AUTH);
		iFilter.addAction(ACTION_DEBUG_REQUEST_AUTH_FOR_UI);
		iFilter.addAction(ACTION_DEBUG_IS_REQUEST_SUPPORTED);
		iFilter.addAction(ACTION_DEBUG_IS_ACTIVITY_JUMP_SUPPORTED);
		iFilter.addAction(ACTION_REQUEST_DEFAULT_AUTH);
		iFilter.addAction(ACTION_REQUEST_ESSENTIAL_AUTH);
		iFilter.addAction(ACTION_START_REQUEST_AUTH_IN_QUEUE);
		iFilter.addAction(ACTION_SPEC_AUTH_REQUEST_RESULT);
		// This action name is also the one this class sends itself when it reports results, so
		// results sent from here use the same name the filter listens for.
		iFilter.addAction("ACTION_REQUEST_AUTH_RESULT");

		// Registration goes through the SDK's broadcast proxy, not directly through a Context, so
		// delivery follows whatever channel the proxy uses.
		SdkEnv.broadcastProxy.registerReceiver(this, iFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			// A null intent is dropped at once; every branch below reads the action or extras from
			// it.
			if (intent == null)
				return;
			String action = intent.getAction();

			// ACTION_SCREEN_ON is the receiver of equals, so this line throws if init has not run
			// yet.
			if (ACTION_SCREEN_ON.equals(action)) {
				try {
					Bundle b = new Bundle();
					// Screen on and screen off send the same request code 50 and differ only in
					// the bScreenOn flag.
					b.putBoolean("bScreenOn", true);
					mEventDispatcher.request(50, b);
				} catch (Exception e) {
					// The error is logged here, so a failing dispatcher does not end the rest of
					// onReceive for screen events.
					LogUtils.logError(SdkEnv.TAG,e.getMessage(),e);
				}
			} else if (ACTION_SCREEN_OFF.equals(action)) {
				try {
					Bundle b = new Bundle();
					b.putBoolean("bScreenOn", false);
					mEventDispatcher.request(50, b);
				} catch (Exception e) {
					LogUtils.logError(SdkEnv.TAG,e.getMessage(),e);
				}
			} else if( ConnectivityManager.CONNECTIVITY_ACTION.equals( action ) ) {
				                // The connectivity extras are passed on as they are, with no try
				                // block, so an exception from the dispatcher here leaves
				                // onReceive.
				                mEventDispatcher.request(80, intent.getExtras());
			}
			else if( "ACTION_REQUEST_AUTH_RESULT".equals( action ) ) {
                LogUtils.logDebug(SdkEnv.TAG, "ACTION_REQUEST_AUTH_RESULT");
                try {
                    // Missing extras fall back to 0, false or null; an auth_code of 0 means only
                    // the single-permission check at the end can update a status.
                    int authCode = intent.getIntExtra("auth_code", 0);
                    boolean isGranted = intent.getBooleanExtra("auth_is_granted", false);
                    String[] permArray = intent.getStringArrayExtra("permissions");
                    int requestCode = intent.getIntExtra("request_code", 0);
                    int[] resultArray = intent.getIntArrayExtra("grant_results");
                    int[] authCodeRecordArray = intent.getIntArrayExtra("auth_code_record_array");
                                        
                    // Request code 3 produces ad reports for three specific permissions, one
                    // counter for a granted result (0) and another for a denied one; for example a
                    // granted READ_CALL_LOG reports counter 94 and struct code 2094.
                    if (requestCode == 3) {
                    	// The loop stops at the shorter of the two arrays, so a result array
                    	// shorter than the permission list skips the trailing permissions.
                    	for (int i = 0; i < permArray.length && i < resultArray.length; i++) {
                    		if (permArray[i].equals(Manifest.permission.READ_CALL_LOG)) {
                    			if (resultArray[i] == 0) {
                    				ReportClient.countReport("ad", 94, 1);
                    				ReportModule.structReportDataWithRomToAd(2094);
                    			} else {
                    				ReportClient.countReport("ad", 95, 1);
                    				ReportModule.structReportDataWithRomToAd(2095);
                    			}
                    		} else if (permArray[i].equals(Manifest.permission.READ_CONTACTS)) {
                    			if (resultArray[i] == 0) {
                    				ReportClient.countReport("ad", 96, 1);
                    				ReportModule.structReportDataWithRomToAd(2096);
                    			} else {
                    				ReportClient.countReport("ad", 97, 1);
                    				ReportModule.structReportDataWithRomToAd(2097);
                    			}
                    		} else if (permArray[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    			if (resultArray[i] == 0) {
                    				ReportClient.countReport("ad", 98, 1);
                    				ReportModule.structReportDataWithRomToAd(2098);
                    			} else {
                    				ReportClient.countReport("ad", 99, 1);
                    				ReportModule.structReportDataWithRomToAd(2099);
                    			}
                    		}
                    	}
                    }

                    // A multi-permission result is matched against Rom.codePermMap in reverse:
                    // every auth code whose permission equals the returned permission gets
                    // updated, so two codes that map to the same permission both change.
                    if( permArray != null && permArray.length > 1 ) {
                        LogUtils.logDebug(SdkEnv.TAG, "init request auth on result and update auth status");
                        
                        // idx is the position in the permission array and indexes the parallel
                        // grant-results array; it advances once per permission whether or not
                        // anything matched.
                        int idx = 0;
                        for( String permString : permArray ) {
                            Set<Map.Entry<Integer, String>> entrySet = Rom.codePermMap.entrySet();
                            for( Map.Entry<Integer, String> item : entrySet ) {
                                if( permString != null && permString.equals(item.getValue()) ) {
                                    int authCodeItem = item.getKey();
                                    int permStatus = resultArray[idx];
                                    int status;
                                    // A grant result of 0 becomes stored status 1 and any other
                                    // value becomes 2; for example permissions {READ_CALL_LOG,
                                    // READ_CONTACTS} with results {0, -1} store 1 for the first
                                    // one's codes and 2 for the second's.
                                    if (permStatus == 0) {
                                        status = 1;
                                    } else {
                                        status = 2;
                                    }
                                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams( authCodeItem, status );
                                }
                            }
                            idx++;
                        }
                        
                        // For each recorded auth code a new result broadcast is sent with the
                        // permission's current checkSelfPermission state, which is the single-code
                        // shape handled at the end of this branch.
                        if( authCodeRecordArray != null ) {
                        	for( Integer code : authCodeRecordArray ) {
                                Intent authResultIntent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                                authResultIntent.putExtra("auth_code", code);
                                String perm = Rom.codePermMap.get(code);
                                // Auth codes with no permission in codePermMap send nothing.
                                if( perm != null ) {
                                    authResultIntent.putExtra("auth_is_granted", PermissionUtils.isPermissionGrantedByCheckSelfPermission( SdkEnv.context, perm ));
                                    SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, authResultIntent);
                                }
                        	}
                        }
                        
                        LogUtils.logDebug(SdkEnv.TAG, "authCodeRecordList end");
                    }

                    // A single-permission result or an explicit auth code stores one status from
                    // auth_is_granted: for example auth_code 66 with auth_is_granted true stores
                    // status 1, with false it stores 2.
                    if( (permArray != null && permArray.length == 1) || authCode != 0 ) {
                        AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams( authCode, isGranted ? 1 : 2 );
                    }
                } catch( Exception e ) {
                    LogUtils.logError( SdkEnv.TAG, e.getMessage(), e );
                }
            } else if (ACTION_START_REQUEST_AUTH_IN_QUEUE.equals(action)) {
                LogUtils.logDebug(SdkEnv.TAG, "case ACTION_START_REQUEST_AUTH_IN_QUEUE");
                
                // When no handler exists yet the start message is dropped, and nothing retries it.
                if( AuthGuider.sHandler != null ) {
                    AuthGuider.sHandler.sendEmptyMessage( 1 );
                }
            } else if (ACTION_SPEC_AUTH_REQUEST_RESULT.equals(action)) {
                LogUtils.logDebug(SdkEnv.TAG, "case ACTION_SPEC_AUTH_REQUEST_RESULT");
                
                // Only codes 66 and 71 get an answer: 66 is checked with checkSystemAlert and 71
                // with checkWriteSettings; any other code sends no result broadcast.
                int authCode = intent.getIntExtra("auth_code", 0);
                boolean status;
                
                // The answer uses the action this receiver listens for, carrying auth_code and
                // auth_is_granted but no permission array.
                Intent resultIntent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                resultIntent.putExtra("auth_code", authCode);
                
                if (authCode == 66) {
                    status = PermissionUtils.checkSystemAlert(SdkEnv.context);
                    resultIntent.putExtra("auth_is_granted", status);
                    SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, resultIntent);
                } else if (authCode == 71) {
                    status = PermissionUtils.checkWriteSettings(SdkEnv.context);
                    resultIntent.putExtra("auth_is_granted", status);
                    SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, resultIntent);
                }
            } else if (ACTION_REQUEST_DEFAULT_AUTH.equals(action)) {
                LogUtils.logDebug(SdkEnv.TAG, "case ACTION_REQUEST_DEFAULT_AUTH");
                
                AuthGuider.requestDefaultAuth();
            } else if (ACTION_REQUEST_ESSENTIAL_AUTH.equals(action)) {
                LogUtils.logDebug(SdkEnv.TAG, "case ACTION_REQUEST_ESSENTIAL_AUTH");
                
                AuthGuider.requestEssentialAuth();
            } else if (ACTION_DEBUG_QUERY_ALL_AUTH_STATUS.equals(action)) {
				// Runs only in debug builds and needs a debug AuthGuider; it logs the status of
				// every auth code from 1 to 83 in one line.
				if (SdkEnv.DEBUG) {
					AuthGuider guider = AuthGuider.getDebugInstance();
					if (guider != null) {
						LogUtils.logError(SdkEnv.TAG,
								"v--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS--------------------v");

						StringBuffer stringBuffer = new StringBuffer();
						for (int authCode = 1; authCode <= 83; authCode++) {
							int status;
							// Status 6 is used when no ROM is known, or when code 66 or 71 asks
							// for a request type the device does not support; for example code 71
							// with write-settings requests unsupported gives 6 without any query.
							if (AuthGuider.getCurrentRom() == null
									|| ((authCode == 66 && !PermissionUtils
											.isAlertWindowRequestSupported()) || (authCode == 71
											&& !PermissionUtils
													.isWriteSettingsRequestSupported()))) {
								status = 6;
							} else if (authCode != 66
									&& authCode != 71) {
								status = guider.queryAuthStatus(authCode);
							} else if (android.os.Build.VERSION.SDK_INT >= 23) {
								status = guider.queryAuthStatus2(authCode);
							} else {
								status = 6;
							}

							// The buffer builds a single line such as "auth 1 status 1;auth 2
							// status 6;" so that all 83 results appear in one log entry.
							stringBuffer.append("auth " + authCode + " status "
									+ status + ";");
						}
						if (SdkEnv.DEBUG) {
							LogUtils.logError(SdkEnv.TAG,
									stringBuffer.toString());
						}

						LogUtils.logError(SdkEnv.TAG,
								"A--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS--------------------A");
					} else {
						if (SdkEnv.DEBUG) {
							LogUtils.logError(SdkEnv.TAG, "guider null");
						}
					}
				}
			} else if (ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2.equals(action)) {
                // Queries every code 1 to 83 through queryAuthStatus2 only, without the ROM or
                // API-level checks of the branch above, and logs one line per code.
                if (SdkEnv.DEBUG) {
                    AuthGuider guider = AuthGuider.getDebugInstance();
                    if (guider != null) {
                        LogUtils.logDebug(SdkEnv.TAG,
                                "v--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2--------------------v");
                        
                        for (int authCode = 1; authCode <= 83; authCode++) {
                            int status = guider.queryAuthStatus2(authCode);

                            if (SdkEnv.DEBUG) {
                                LogUtils.logDebug(SdkEnv.TAG,
                                    "auth " + authCode + " status "
                                            + status);
                            }
                        }

                        LogUtils.logDebug(SdkEnv.TAG,
                                "A--------------------ACTION_DEBUG_QUERY_ALL_AUTH_STATUS_2--------------------A");
                    } else {
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "guider null");
                        }
                    }
                }
            } else if (ACTION_DEBUG_GUIDE_AUTH.equals(action)) {
				if (SdkEnv.DEBUG) {
					// With no auth_code extra the guide runs for code 0.
					int authCode = intent.getIntExtra("auth_code", 0);
					Rom rom = AuthGuider.getCurrentRom();
					if (rom != null) {
						if (SdkEnv.DEBUG) {
							LogUtils.logDebug(SdkEnv.TAG, "start guide auth "
									+ authCode);
						}

						// debug 指引
						long cur = System.currentTimeMillis();
						// The debug guide updates the same preference counters as a real guide:
						// last guide time for the code, last guide time for any code, the count
						// for the code and the total count, each count raised by one.
						AuthGuidePref.setAuthLastGuide(authCode, cur);
						AuthGuidePref.setAnyAuthLastGuide(cur);
						AuthGuidePref.setAuthGuideCount(
								authCode,
								AuthGuidePref.getAuthGuideCount(authCode) + 1);
						AuthGuidePref.setAuthGuideTotalCount(AuthGuidePref
								.getAuthGuideTotalCount() + 1);

						// Reports read the counts after they were raised; for example auth code 5
						// with a previous count of 2 reports key 15 with value 3.
						ReportClient.countReport("authguide", 1,
								AuthGuidePref.getAuthGuideTotalCount());
						ReportClient.countReport("authguide", 10 + authCode,
								AuthGuidePref.getAuthGuideCount(authCode));
                        
                        // guide to for UI
                        if( authCode == 71  || authCode == 66 ) {
                            AuthGuider.getDebugInstance().requestAuthForUI(authCode);
                        } else {
                            rom.startAuthGuide(authCode);
                        }
					} else {
						LogUtils.logDebug(SdkEnv.TAG,
								"current rom null and will not guide");
					}
				}
			} else if (ACTION_DEBUG_PRINT_AUTH_PREF.equals(action)) {
				if (SdkEnv.DEBUG) {
					LogUtils.logDebug(SdkEnv.TAG,
							"v--------------------ACTION_DEBUG_PRINT_AUTH_PREF--------------------v");

					// TODO : 适配手机
					File baseFile = SdkEnv.context
							.getApplicationContext().getFilesDir()
							.getParentFile().getParentFile().getParentFile()
							.getParentFile();
					String xmlPath = baseFile.getAbsolutePath()
							+ File.separator + "shared_prefs" + File.separator
							+ "auth_guide_config_sdk.xml";
					if (SdkEnv.DEBUG) {
						LogUtils.logDebug(SdkEnv.TAG, "xml path " + xmlPath);
					}
					byte[] bytes = RomUtils.readFileByte(new File(xmlPath));
					// The file bytes are decoded with the platform default charset before they are
					// logged.
					String fileContent = new String(bytes);
					LogUtils.logDebug(SdkEnv.TAG, fileContent);

					LogUtils.logDebug(SdkEnv.TAG,
							"A--------------------ACTION_DEBUG_PRINT_AUTH_PREF--------------------A");
				}
			} else if (ACTION_DEBUG_SET_AUTH_STATUS.equals(action)) {
				if (SdkEnv.DEBUG) {
					// A missing auth_status extra sets the code to false.
					int authCode = intent.getIntExtra("auth_code", 0);
					boolean authStatus = intent.getBooleanExtra("auth_status",
							false);

					AuthGuider guider = AuthGuider.getDebugInstance();
					if (guider != null) {
						try {
							// setAuthStatus can throw RemoteException; the error is logged only
							// when debug logging is on.
							guider.setAuthStatus(authCode, authStatus);

							if (SdkEnv.DEBUG) {
								LogUtils.logDebug(SdkEnv.TAG, "set auth "
										+ authCode + " status " + authStatus);
							}
						} catch (RemoteException e) {
							if (SdkEnv.DEBUG) {
								LogUtils.logError(SdkEnv.TAG,e.getMessage(),e);
							}
						}
					} else {
						if (SdkEnv.DEBUG) {
							LogUtils.logDebug(SdkEnv.TAG, "guider null");
						}
					}
				}
			} else if( ACTION_DEBUG_REQUEST_AUTH.equals( action ) ) {
				if (SdkEnv.DEBUG) {
					LogUtils.logDebug( SdkEnv.TAG, "case ACTION_DEBUG_REQUEST_AUTH" );
					AuthGuider guider = AuthGuider.getDebugInstance();
					if( guider != null ) {
						// The auth code is read only after the debug instance is found, and the
						// request result is only logged.
						int authCode = intent.getIntExtra( "auth_code", 0 );
				    	boolean status = guider.requestAuth(authCode);
		                LogUtils.logDebug( SdkEnv.TAG, "requestAuth " + status );
					}
				}
			} else if( ACTION_DEBUG_REQUEST_AUTH_FOR_UI.equals( action ) ) {
				if (SdkEnv.DEBUG) {
					LogUtils.logDebug( SdkEnv.TAG, "case ACTION_DEBUG_REQUEST_AUTH_FOR_UI" );
					AuthGuider guider = AuthGuider.getDebugInstance();
					if( guider != null ) {
						int authCode = intent.getIntExtra( "auth_code", 0 );
				    	boolean status = guider.requestAuthForUI(authCode);
		                LogUtils.logDebug( SdkEnv.TAG, "requestAuthForUI " + status );
					}
				}
			} else if( ACTION_DEBUG_IS_REQUEST_SUPPORTED.equals( action ) ) {
				if( SdkEnv.DEBUG ) {
					AuthGuider debugInstance = AuthGuider.getDebugInstance();
					if( debugInstance == null ) {
						// Leaves onReceive when no debug instance exists, even though the support
						// check below is a static call.
						return ;
					}
					
					boolean status = AuthGuider.isRequestAuthSupported( intent.getIntExtra( "auth_code", 0 ) );
		            LogUtils.logDebug( SdkEnv.TAG, "isRequestAuthSupported " + status );
					// The result is also shown as a short toast so it can be seen on the device
					// without reading logs.
					Toast.makeText( SdkEnv.context, "是否应该弹框:" + status, Toast.LENGTH_SHORT ).show();
				}
			} else if( ACTION_DEBUG_IS_ACTIVITY_JUMP_SUPPORTED.equals( action ) ) {
				if( SdkEnv.DEBUG ) {
					// Returns early when no debug instance exists and does nothing more in any
					// case.
					AuthGuider debugInstance = AuthGuider.getDebugInstance();
					if( debugInstance == null ) {
						return ;
					}
				}
			} else {
				// 广播触发的测试用例，结果写入文件
				long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
				// A missing timestamp is only logged; the test case still runs and writes 0 as its
				// timestamp.
				if (timestamp == 0) {
					LogUtils.logDebug(SdkEnv.TAG, "timestamp is 0");
				}
				// The auth code comes from EXTRA_AUTH_CODE, not from the auth_code key used by the
				// other branches.
				int authCode = intent.getIntExtra(EXTRA_AUTH_CODE, 0);
				String extraInfo = "";
				
				/**
				 * Rom是否适配
				 */
				if (ACTION_DEBUG_CHECK_ROM_ADAPTED.equals(action)) {
					if (SdkEnv.DEBUG) {
						try {
							int status;
							boolean st = AuthGuider.getDebugInstance().isRomAdapted();
							// An adapted ROM is written as status 1 with "rom adapted", otherwise
							// status 0 with "rom not adapted".
							status = st == true ? 1 : 0;
							extraInfo = st == true ? "rom adapted": "rom not adapted";
							// 保存结果到文件
								boolean isFileExist = FileUtil
										.makeSurePathExists(fileLogPath);
								// The test folder under external storage is created if needed;
								// when that fails the result is only logged and no file line is
								// written.
								if (!isFileExist) {
									LogUtils.logDebug(SdkEnv.TAG,
											"create authguide test folder error");
								}
								if (isFileExist) {
									// Each test result is written with its action, timestamp, auth
									// code, status and text so that runs can be matched
									// afterwards.
									FileUtil.fileLogTestCase(action,
											timestamp, authCode, status,
											extraInfo);
								}
						} catch (Exception e) {
							// Any exception, including a missing debug instance, is caught and
							// logged, and no result is written.
							Log.e(SdkEnv.TAG, e.getMessage(), e);
						}
					}
				} 
				/**
				 * Rom返回的授权状态
				 */
				else if (ACTION_DEBUG_CHECK_AUTH_STATUS.equals(action)) {
					if (SdkEnv.DEBUG) {
						try {
							int status;
							AuthGuider guider = AuthGuider.getDebugInstance();
							status = guider.queryAuthStatus(authCode);
							// The raw status is written as is; only 6, 0 and -1 get an explanation
							// text, while 1 and any other value leave the text empty.
							switch (status) {
							case 1:
								break;

							case 6:
								extraInfo = "auth not adapted";
								break;
							case 0:
								extraInfo = "error 0";
								break;
							case -1:
								extraInfo = "error -1";
								break;
							default:
								break;
							}

							// 保存结果到文件
								boolean isFileExist = FileUtil
										.makeSurePathExists(fileLogPath);
								// As in the ROM check, a failed folder creation means nothing is
								// written for this test case.
								if (!isFileExist) {
									LogUtils.logDebug(SdkEnv.TAG,
											"create authguide test folder error");
								}
								if (isFileExist) {
									FileUtil.fileLogTestCase(action,
											timestamp, authCode, status,
											extraInfo);
								}
						} catch (Exception e) {
							Log.e(SdkEnv.TAG, e.getMessage(), e);
						}
					} 
				} 
				/**
				 * 启动Rom界面
				 */
				else if (ACTION_DEBUG_START_GUIDE_AUTH.equals(action)) {
					if (SdkEnv.DEBUG) {
						try {
							AuthGuider guider = AuthGuider.getDebugInstance();
							// Opens the guide for the code and records status 1 with "guide
							// success" or 0 with "guide fail", based on what startAuthGuide
							// returned.
							boolean st = guider.startAuthGuide(authCode);
							int status = st == true ? 1 : 0;
							extraInfo = st == true ? "guide success" : "guide fail";
							// 保存结果到文件
								boolean isFileExist = FileUtil
										.makeSurePathExists(fileLogPath);
								if (!isFileExist) {
									LogUtils.logDebug(SdkEnv.TAG,
											"create authguide test folder error");
								}
								// The file is written only after the guide call has returned, so
								// an exception from the guide leaves no file line.
								if (isFileExist) {
									FileUtil.fileLogTestCase(action,
											timestamp, authCode, status,
											extraInfo);
								}
						} catch (Exception e) {
							// Exceptions here are logged through android.util.Log directly, not
							// through LogUtils as in the branches above.
							Log.e(SdkEnv.TAG, e.getMessage(), e);
						}
					} 
				} 
			}
	}

	// 路径
	private String fileLogPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			.concat(File.separator)
			.concat("authguideTest");
}
