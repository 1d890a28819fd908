package com.zennenix.sdk.util;

public class ZennenixConstant {

	// API URL Path
	static public final String APIUrl = "https://sdk.example:8080/web/";

	// Template Methods
	static public final String closeButton = "!__NULL__!";
	static public final String hideTemplate = APIUrl + "hideTemplate.do";
	static public final String notifyTemplate = APIUrl + "notifyTemplate.do";

	// Beacon Event Methods
	static public final String eventClientDo = APIUrl + "eventClient.do";
	static public final String exitClientDo = APIUrl + "exitEventClient.do";
	static public final String notifyClient = APIUrl + "notifyClient.do";

	// APP Initialization
	static public final String initClientDo = APIUrl + "initClient.do";

	// Charset name
	static public final String charset = "UTF-8";

	/**
	 * Current version of the SDK
	 */
	public static final String SDK_VERSION = "2.0.3";

	/**
	 * Debug flag for the SDK
	 */
	public static final boolean ZENNENIX_DEBUG = false;

	/**
	 * Debug flag for templates
	 */
	public static final boolean ZENNENIX_TEMPLATE_DEBUG = false;

	/**
	 * Shared preferences key for the stored access token
	 */
	public static final String ZENNENIX_ACCESS_TOKEN = "ZENNENIX_ACCESS_TOKEN";

	/**
	 * Shared preferences key for the time of the last init
	 */
	public static final String ZENNENIX_TIMESTAMP_LAST_INIT = "ZENNENIX_TIMESTAMP_LAST_INIT";
	
	/**
	 * Broadcast action for normal templates
	 */
	public static final String ZENNENIX_ACTION_TEMPLATE_NORMAL = "com.zennenix.template.normal";
	
	/**
	 * Broadcast action for push notification templates
	 */
	public static final String ZENNENIX_ACTION_TEMPLATE_PUSH = "com.zennenix.template.push";
	
	/**
	 * Template content key for batch bundles
	 */
	public static final String ZENNENIX_TEMPLATE_CONTENT_BATCH = "com.zennenix.template.content.batch";
	
	/**
	 * Template content key for single result bundles
	 */
	public static final String ZENNENIX_TEMPLATE_CONTENT_SINGLE = "com.zennenix.template.content.single";
	
	public static final String ZENNENIX_GUID_TID_LIST_CONTENT = "com.zennenix.guid.tid.list.content";
	
	public static final String BROADCAST_GUID_TID_LIST_INTENT = "com.zennenix.guid.tid.list.intent";

	/**
	 * Internal broadcast for state changes
	 */
	public static final String BROADCAST_CHANGE_STATE_ZENNENIX = "BROADCAST_CHANGE_STATE_ZENNENIX";

	/**
	 * Internal broadcast that stops the Zennenix service
	 */
	public static final String BROADCAST_STOP_ZENNENIX = "BROADCAST_STOP_ZENNENIX";

	/**
	 * Broadcast for mock template responses
	 */
	public static final String BROADCAST_ZENNENIX_MOCK_TEMPLATE = "BROADCAST_ZENNENIX_MOCK_TEMPLATE";

	
	/*
	 * Max size of the internal LRU Cache
	 */
	public static final int ZENNENIX_LRU_CACHE_SIZE = 2048;
    
	public static final long ZENNENIX_DEFAULT_GENERAL_INTERVAL_MILLISECONDS = 60*1000; // one minute
    public static final long ZENNENIX_DEFAULT_BETWEEN_SCAN_MILLISECONDS = 1*1000; // one second
	public static final long ZENNENIX_DEFAULT_SCAN_PERIOD_MILLISECONDS = 1100; // 1.1 seconds
    
    public static final long  ZENNENIX_DEFAULT_EXIT_EVENT_INTERVAL_MILLISECONDS = 30*1000; // 30 seconds 
    public static final long  ZENNENIX_DEFAULT_SEARCH_INTERVAL_MILLISECONDS = 60*1000; // 60 seconds 
    public static final long  ZENNENIX_MIN_BETWEEN_SCAN_MILLISECONDS = 500;
    public static final long  ZENNENIX_MIN_SCAN_PERIOD_MILLISECONDS = 1000;

	/**
	 * Init validity in minutes
	 */
	public static final long ZENNENIX_INIT_VALID_FOR_MINUTES = 15;

	/**
	 * Init validity in hours
	 */
	public static final long ZENNENIX_INIT_VALID_FOR_HOURS = 24;

	/**
	 * Zennenix Shared Preferences Key to identify shared preferences for sdk
	 */
	public static final String ZENNENIX_SHARED_PARAMS = "ZENNENIX_SHARED_PARAMS";

	/**
	 * Key for the test feed content
	 */
	public static final String ZENNENIX_TEST_FEED_CONTENT = "ZENNENIX_TEST_FEED_CONTENT";

	/**
	 * Key for the test device list feeder
	 */
	public static final String ZENNENIX_TEST_DEVICE_LIST_FEEDER = "ZENNENIX_TEST_DEVICE_LIST_FEEDER";

	/**
	 * Key for the mock template content
	 */
	public static final String ZENNENIX_MOCK_TEMPLATE_CONTENT = "ZENNENIX_MOCK_TEMPLATE_CONTENT";

	/**
	 * Template notification enums
	 */
	public enum ZennenixNotifyServerType {
		ZENNENIX_NOTIFY_TEMPLATE_VIEW, // Show Template
		ZENNENIX_NOTIFY_TEMPLATE_EVENT, // Action in Template, Choosing one of the links
		ZENNENIX_NOTIFY_TEMPLATE_HIDE, // Close the Template
	}

	public enum ZennenixActionButtonType {
		ZENNENIX_ACTION_BUTTON, ZENNENIX_CLOSE_BUTTON
	}

	public enum ZennenixTemplateType {
		ZENNENIX_TEMPLATE_TYPE_NORMAL, ZENNENIX_TEMPLATE_TYPE_PUSH_ONLY
	}

	public enum ZennenixState {
		ZennenixStateService, ZennenixStateForeground, ZennenixStateBackground, ZennenixStateUnknown
	}

	/**
	 * URL scheme for web links
	 */
	public static final String SCHEME_ZENNENIX_WEBURL = "http://";

}
