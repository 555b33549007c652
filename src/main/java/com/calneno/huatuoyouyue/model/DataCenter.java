/*
 * Holds app-wide state in one lazily created shared instance: the signed-in user's profile, lists
 * of doctors, departments, orders, health cards, circles, topics and comments, plus version and
 * hospital selection, which other code reads and writes directly through public fields. Lookup
 * helpers scan those lists linearly by id and return a match, or null or an empty string. Add
 * helpers skip entries whose id already exists. Small values such as account, token, uid, chosen
 * hospital, guide key, recent searches and pushed messages are kept in the default
 * SharedPreferences through paired save and get methods, each write going through commit().
 * Schedule helpers turn a doctor's WorkTimeVO list into a flat four-column grid aligned with
 * workingTime, and two methods compare dotted numeric version strings.
 */
package com.calneno.huatuoyouyue.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.AreaVO;
import com.calneno.huatuoyouyue.vo.CircleInfo;
import com.calneno.huatuoyouyue.vo.CircleTopicVO;
import com.calneno.huatuoyouyue.vo.CircleTypeVO;
import com.calneno.huatuoyouyue.vo.DoctorDepartmentVo;
import com.calneno.huatuoyouyue.vo.DoctorInfo;
import com.calneno.huatuoyouyue.vo.FindHealthCardVO;
import com.calneno.huatuoyouyue.vo.FinderVO;
import com.calneno.huatuoyouyue.vo.Gender;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.HospitalVO;
import com.calneno.huatuoyouyue.vo.NoteVo;
import com.calneno.huatuoyouyue.vo.OrderVO;
import com.calneno.huatuoyouyue.vo.PullMsgVO;
import com.calneno.huatuoyouyue.vo.PullVO;
import com.calneno.huatuoyouyue.vo.TopicCommentVO;
import com.calneno.huatuoyouyue.vo.WorkTimeVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class DataCenter {
	private static DataCenter instance;
    //静态工厂方法
    public static DataCenter getInstance() {
        // The instance is created on the first call and reused afterwards, so every caller shares
        // the same fields for as long as the class stays loaded.
        if (DataCenter.instance == null) {
            DataCenter.instance = new DataCenter();
        }
        return DataCenter.instance;
    }
    
    // 判断是否成功登陆
    public Boolean isLogin=false;
    //我的信息
    public String myName="";//名称
    public String myPhone="";//电话
    public String myArea="";//地区
    public String blance="";//余额
    /**
     * Reset to Gender.MALE by initMyInfo whenever the server sends an empty gender string.
     */
    public int myGender=Gender.MALE;//性别
    public String myAdress="";//地区
    public String myBirthday="";//出生日期
    public String mylogo="";//头像
    /**
     * initMyInfo fills both myAccount and myRealName from the same "name" key, so the two always
     * hold the same value after a successful parse.
     */
    public String myAccount="";//名称
    public String myRealName="";//姓名 真实姓名
    public String role = "";//角色
	/**
	 * An empty userId means "not loaded yet": getUserId then falls back to the uid stored in
	 * preferences.
	 */
	public String userId="";//用户id
	//我的收藏的医生列表
	public ArrayList<DoctorInfo> favDoctorList=new ArrayList<DoctorInfo>();
	
	//需要显示的模块
	public ArrayList<String> userFuncList = new ArrayList<String>(){
		{
			// These static keys are declared further down, but static fields are initialised
			// before any instance, so this instance initializer sees their values. The order of
			// the adds is the order of the list.
			this.add( MY_HEALTH_CARD );
			this.add( GOTOPAY );
			this.add( DOCTOR_HISTORY );
			this.add( DOCTOR_PRAISE );
			this.add( MY_FAV );
			this.add( CONSUME_DETAIL );
			this.add( QR_COLD );
			this.add( ACT_WEBSITE );
			this.add( MORE_INFO );
		}
	};
	//地区列表
	public ArrayList<AreaVO> areaList=new ArrayList<AreaVO>();
	//各种页码
	public String psize="100";//分页
	public int currentPage=1;//当前问诊页码
	//医生信息
	public ArrayList<DoctorInfo> doctorInfoList= new ArrayList<DoctorInfo>();
	// 当前选择的科室id
	public String departmentIdSelected;
    //科室列表
	public Vector<DoctorDepartmentVo> departmentList;
	//上班时间
    public Vector<String> workingTime;
    //条件选择
    public Boolean showDepartment=true;//false：表明显示分区
    
    /**
     * circleList is searched by getCircleInfo and myFocusCircleTypeList by
     * getCircleInfoFromMyCircleList. Both stay null until assigned, and those lookups then return
     * null.
     */
    public ArrayList<CircleInfo> circleList;//周围热点列表
    
    public ArrayList<CircleTypeVO> circleTypeList;//分区列表
    
    public ArrayList<CircleInfo> myFocusCircleTypeList;//我关注的周围列表

	// 我的所有未评价的问诊
	public ArrayList<OrderVO> orderListUnpraise;
	// 我的所有未付款的问诊
	public ArrayList<OrderVO> orderListUnpay;

	// 新的订单
	public ArrayList<OrderVO> orderList;
	public OrderVO lastPayOrder;

	//推送消息数组
	public ArrayList<PullVO> pullList;
	/**
	 * Set by savePullMsg to the newest message it stored.
	 */
	public String lastPullMsg;

	//根据id 获取科室名称
	public String getDepartmentNameById(String id) {
		// Returns "" for a null or empty id or when nothing matches. Otherwise it returns the
		// trimmed name of the first department whose sid equals id. departmentList must be
		// assigned before a non-empty id is passed, because its size() is read without a null
		// check.
		String result = "";
		if (id == null || id.length() == 0) {
			return result;
		}
		int size = departmentList.size();
		for (int i = 0; i < size; i++) {
			if (id.equals(departmentList.get(i).sid)) {
				return departmentList.get(i).sname.trim();
			}
		}
		return result;
	}
	//根据id 获取医生信息
	public DoctorInfo getDoctorInfoById(String id) {
		// Searches doctorInfoList, then favDoctorList, then recomDoctor, and the first docid match
		// wins. If the same doctor is in two lists, the doctorInfoList copy is returned. Nothing
		// is searched, and null is returned, when doctorInfoList is null.
		if (doctorInfoList != null) {
			int size = doctorInfoList.size();
			for (int i = 0; i < size; i++) {
				if (doctorInfoList.get(i).docid.equals(id)) {
					return doctorInfoList.get(i);
				}
			}
			size = favDoctorList.size();
			for (int i = 0; i < size; i++) {
				if (favDoctorList.get(i).docid.equals(id)) {
					return favDoctorList.get(i);
				}
			}
			size = recomDoctor.size();
			for (int i = 0; i < size; i++) {
				if (recomDoctor.get(i).docid.equals(id)) {
					return recomDoctor.get(i);
				}
			}
		}
		return null;
	}
	private void updateDoctorInfo( DoctorInfo dInfo, DoctorInfo data ){
		
		
	}
	
	public void addDoctor( DoctorInfo dInfo ){
		// Null input is ignored, and nothing happens if doctorInfoList is null. TextUtils.equals
		// also treats two null docids as equal.
		if( dInfo == null ){
			return;
		}
		if( doctorInfoList != null ){
			int size = doctorInfoList.size();
			for( int i = 0 ; i < size ; i++ ){
				if( TextUtils.equals( doctorInfoList.get( i ).docid, dInfo.docid ) ){
					// An entry with the same docid stays in place and is handed to
					// updateDoctorInfo with the new data. The new object is not added.
					updateDoctorInfo( doctorInfoList.get( i ), dInfo );
					return;
				}
			}
			doctorInfoList.add( dInfo );
		}
	}
	
	//检测是否是用户的收藏的Doctor
	public Boolean checkDoctorIsFav( String docId ){
		// Returns false whenever isLogin is false, whatever favDoctorList contains.
		if( isLogin ){
			int size = favDoctorList.size();
			for( int i = 0 ; i < size ; i++ ){
				if( favDoctorList.get( i ).docid.equals( docId ) ){
					return true;
				}
			}
		}
		return false;
	}
	
	//移除我的收藏
	public void removeFavDoctor( String docId ){
		if( favDoctorList != null ){
			int size = favDoctorList.size();
			for( int i = 0 ; i < size ; i++ ){
				DoctorInfo dInfo = favDoctorList.get( i );
				// Only the first entry with this docid is removed. Returning right after remove()
				// keeps the loop from indexing past the shortened list.
				if( dInfo.docid.equals( docId ) ){
					favDoctorList.remove( i );
					return;
				}
			}
		}
	}
	
	//添加到我的收藏
	public void addFavDoctor( DoctorInfo dInfo ){
		// Same rules as addDoctor, applied to favDoctorList: null input is ignored and a docid
		// already present is not added again.
		if( dInfo == null ){
			return;
		}
		if( favDoctorList != null ){
			int size = favDoctorList.size();
			for( int i = 0 ; i < size ; i++ ){
				if( TextUtils.equals( favDoctorList.get( i ).docid, dInfo.docid ) ){
					updateDoctorInfo( favDoctorList.get( i ), dInfo );
					return;
				}
			}
			favDoctorList.add( dInfo );
		}
	}
	
	public void clearMyInfo(){
 		// Only name, phone, area, address, birthday and logo are reset. userId, gender, account,
 		// real name, role and isLogin keep their values.
 		this.myName="";//名称
		this.myPhone="";//电话
		this.myArea="";//地区
		this.myAdress="";//地区
		this.myBirthday="";//出生日期
		this.mylogo="";//头像

	}
	public String getUserId( Context context ){
		// Reads preferences only while userId is empty. Once it is non-empty the cached field is
		// returned without touching storage.
		if( userId.length() == 0 ){
			userId = getUid( context );
		}
		return userId;
	}
	//全局保存个人信息
	public void initMyInfo(JSONObject jsonObject, Context context) {
		// getString throws JSONException for any missing key except logoUrl, and Integer.valueOf
		// throws on a non-numeric gender. The catch swallows both, so fields assigned before the
		// failing key take new values, later ones keep old values, and saveUid is skipped.
		// Example: gender "1" gives myGender 1, and "" gives Gender.MALE.
		try {
			this.userId=jsonObject.getString("uid");
			this.myName=jsonObject.getString("nick");
			this.myPhone=jsonObject.getString("phone");
			this.myArea=jsonObject.getString("area");
			this.myAdress=jsonObject.getString("place");
			this.myBirthday =jsonObject.getString("birthday");
			this.myAccount =jsonObject.getString("name");
			String gender=jsonObject.getString("gender");
			//真实姓名
			this.myRealName = jsonObject.getString("name");
			//角色
			this.role = jsonObject.getString("role");
			if (gender.length() > 0)
				this.myGender=Integer.valueOf(gender);
			else
				myGender=Gender.MALE;	
			// logoUrl is optional: when it is absent, mylogo keeps its previous value.
			if (jsonObject.has("logoUrl")) {
				this.mylogo=jsonObject.getString("logoUrl");
			}
			
			
			//缓存uid
			saveUid( context, userId );
		}
		catch (Exception e) {

		}
	}
	
	//得到当前选择的科室的名称
	public String getDepartmentName(){
		return getDepartmentNameById( departmentIdSelected );
	}
	
	/**
	 * Keys for the user-page modules listed in userFuncList.
	 */
	public static String MY_HEALTH_CARD = "user_wdjkk";//我的健康卡
	public static String GOTOPAY	= "user_wycz";//我要充值
	public static String DOCTOR_HISTORY = "user_jzjl";//就诊记录
	public static String DOCTOR_PRAISE = "user_pjys";//评价医生
	public static String MY_FAV = "user_wdsc";//我的收藏
	public static String CONSUME_DETAIL = "user_xfmx";//消费明细
	public static String QR_COLD = "user_wdewm";//我的二维码
	public static String ACT_WEBSITE = "user_gfwy";//官方网站
	public static String MORE_INFO = "user_more";//最下面的更多
	
	/**
	 * Page sizes are stored as strings, not numbers.
	 */
	public static String CIRCLE_PER_PAGE_CNT = "15";// 一页显示圈子的条目数量
	public static String COMMENT_PER_PAGE_CNT = "50";// 一页显示评论的条目数量
	
	//通过Id 获取订单信息
	public OrderVO getOrderInfo( String orderId ){
		// The loop does not stop at a match, so if several orders share an oid the last one is
		// returned. It returns null when orderList is null or nothing matches.
		OrderVO result = null;
		if( orderList != null ){
			int size = orderList.size();
			for( int i = 0 ; i < size ; i++ ){
				OrderVO orderInfo = orderList.get( i );
				if( orderInfo.oid.equals( orderId ) ){
					result = orderInfo;
				}
			}
		}
		return result;
	}
	
	//============================健康卡==========================
	public ArrayList<HealthCardVO> cardList= new ArrayList<HealthCardVO>();//健康卡列表
	//通过Id 移除健康卡
    public void removeHealthCard( String cardId ){
    	// Null or empty ids and a null list are ignored. Only the first card with a matching
    	// cardid is removed.
    	if( cardList == null || cardId == null || cardId.length() <= 0 ){
    		return;
    	}
    	int size = cardList.size();
    	for( int i = 0 ; i < size ; i++ ){
    		HealthCardVO cardVO = cardList.get( i );
    		if( cardVO.cardid.equals( cardId ) ){
    			cardList.remove( i );
    			return;
    		}
		}
	}
    //搜索卡时的关键字数组
    public ArrayList<String> searchKey=new ArrayList<String>();
	//通过Id 获取健康卡信息
	public HealthCardVO getCardById( String cardId ){
		// Returns the first card whose cardid equals cardId, or null when cardList is null or
		// nothing matches.
		if( cardList != null ){
			int size = cardList.size();
			for( int i = 0 ; i < size ; i++ ){
				if( cardList.get( i ).cardid.equals( cardId ) ){
					return cardList.get( i );
				}
			}
		}
		return null;
	}
    
    public ArrayList<DoctorInfo> recomDoctor=new ArrayList<DoctorInfo>();// 推荐医生列表
    public ArrayList<DoctorInfo> historyDoctor=new ArrayList<DoctorInfo>();//历史就诊医生
    
	//============================发现===========================
	public ArrayList<FindHealthCardVO> findCardList = new ArrayList<FindHealthCardVO>();
	public String lastOptFindCardId = "";
	
	public void updateFindCardData(){
		// An empty lastOptFindCardId means there is nothing to toggle. The field is not cleared
		// afterwards, so a second call flips the same cards back.
		if( lastOptFindCardId.length() == 0 ){
			return;
		}
		int size = findCardList.size();
		for( int i = 0 ; i < size ; i++ ){
			FindHealthCardVO vo = findCardList.get( i );
			if( vo.cardid.equals( lastOptFindCardId ) ){
				// Every card with the matching id toggles: bind 1 becomes 0, and any other value
				// becomes 1.
				if( vo.bind == 1 ){
					vo.bind = 0;
				}else{
					vo.bind = 1;
				}
			}
		}
	}
	
	//============================便民工具===========================
	public ArrayList<FinderVO> findList = null;
	public int finderPage = 0;
	public int finderPageTotal = 0;
	public int finderCnt = 0;
	public int helpPage = 0;
	public int helpPageTotal = 0;
	public int helpCnt = 0; 
	
	//============================便民工具===========================
	public ArrayList<NoteVo> noteList = null;
	
	public ArrayList<String> guangboMsg= new ArrayList<String>();//广播数组
	public ArrayList<String> xiaozongMsg= new ArrayList<String>();//数组小总数组
	public ArrayList<String> dingxiangMsg= new ArrayList<String>();//数组订阅数组
	//广播类型
	public static String MSG_TYPE1="01";//广播
	public static String MSG_TYPE2="02";//小总
	public static String MSG_TYPE3="03";//订阅
	//添加主题到对应的数组
	public Boolean addMsg(String mid,String type){
		// Returns true only when type is one of the three codes and mid was not already in that
		// list. An unknown type stores nothing and returns false.
		Boolean b=false;
		if (type.equals(MSG_TYPE1)) {
			b=addMsgToArray(mid, this.guangboMsg);
		}else if(type.equals(MSG_TYPE2)) {
			b=addMsgToArray(mid, this.xiaozongMsg);
		}else if(type.equals(MSG_TYPE3)) {
			b=addMsgToArray(mid, this.dingxiangMsg);
		}	
		return b;
	}
	//添加到指定数组的方法
	private Boolean addMsgToArray(String mid,ArrayList<String> ls){
		// Returns false without adding when mid is already present, and otherwise appends it and
		// returns true.
		Boolean b=false;
		for (int j = 0; j < ls.size(); j++) {
			if (ls.get(j).equals(mid)) {
				return b;
			}
		}
		ls.add(mid);
		return b=true;
	}
	private Boolean pMsgInited = false;
	public ArrayList<PullMsgVO> pMsgList= new ArrayList<PullMsgVO>();//数组
	
	public void initPullMsg(){
		// Runs once per instance. The first call replaces pMsgList with a new list holding the
		// single welcome entry, and later calls return at once.
		if( pMsgInited ){
			return;
		}
		PullMsgVO pm = new PullMsgVO();
		pm.title = "嘿，欢迎使用华佗有约";
		pm.msg = "HI！我是小助手“阿雅MM”，是您的健康顾问，我将给您私人定制您的诊后服务和养生计划。";
		pMsgList = new ArrayList<PullMsgVO>();
		pMsgList.add( pm );
		pMsgInited = true;
	}
	
	public ArrayList<PullMsgVO> pMsgListHistory= new ArrayList<PullMsgVO>();//历史记录列表
	//拼装所有的MID
	public String getMids(){
		// Joins the ids of guangboMsg, xiaozongMsg and dingxiangMsg, in that order, with commas. A
		// separator is added between groups only when the text so far and the next group are both
		// non-empty. Example: [a,b], [], [c] gives "a,b,c", and three empty lists give "".
		int len = 0;
		String msgIds = "";
		len = guangboMsg.size();
		for( int i = 0 ; i < len ; i++ ){
			if( i == len - 1 ){
				msgIds += guangboMsg.get( i );
			}else{
				msgIds += guangboMsg.get( i ) + ",";
			}
		}
		len = xiaozongMsg.size();
		if( len > 0 && msgIds.length() > 0 ){
			msgIds += ",";
		}
		for( int i = 0 ; i < len ; i++ ){
			if( i == len - 1 ){
				msgIds += xiaozongMsg.get( i );
			}else{
				msgIds += xiaozongMsg.get( i ) + ",";
			}
		}
		len = dingxiangMsg.size();
		if( len > 0 && msgIds.length() > 0 ){
			msgIds += ",";
		}
		for( int i = 0 ; i < len ; i++ ){
			if( i == len - 1 ){
				msgIds += dingxiangMsg.get( i );
			}else{
				msgIds += dingxiangMsg.get( i ) + ",";
			}
		}
		return msgIds;
	}
	
	public void addPullMsg( PullMsgVO pmVO ){
		// Entries are de-duplicated by their time string: a message whose time equals a stored one
		// is dropped.
		int size = pMsgListHistory.size();
		for( int i = 0 ; i < size ; i++ ){
			if( pMsgListHistory.get( i ).time.equals( pmVO.time ) ){
				return;
			}
		}
		pMsgListHistory.add( pmVO );
	}
	public ArrayList<String> recentSearchList = new ArrayList<String>();
	public void addRecentSearch( String str, Context context ){
		// An exact duplicate is ignored. A new term goes to index 0, so the list runs newest
		// first, and it is saved at once.
		if( recentSearchList.indexOf( str ) > -1 ){
			return;
		}
		Log.d( "添加历史记录", "" + str );
		recentSearchList.add( 0, str );
		saveRecentSearch( context );
	}
	
	public void initRecentSearch( Context context ){
		// Clears the in-memory list, then splits the stored "|"-joined string (escaped because
		// split takes a regex) and keeps the stored order, newest first. Nothing is added when the
		// key is absent.
		recentSearchList.clear();
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences( context );
		String out = application.getString( HTYY_SEARCHKEY_1, "" );
		if( out.length() > 0 ){
			String[] sArray = out.split( "\\|" );
			for( int i = 0 ; i < sArray.length ; i++ ){
				recentSearchList.add( i, sArray[i] );
			}
		}
	}
	
	//描述：缓存获取登录账号
	private final static String HTYY_ACC="HTYY_ACC";
	/**
	 * Like the other preference getters, this returns "" when the key was never saved.
	 */
	public String getLoginAcc(Context context) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String loginAcc=application.getString(HTYY_ACC, "");
    	return loginAcc;
	}
	
	//描述：缓存获取密码
	private final static String HTYY_PWD="HTYY_PWD";
	public String getLoginPwd(Context context) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String loginPwd=application.getString(HTYY_PWD, "");
    	return loginPwd;
	}
	private final static String HTYY_LOGINSTYLE="HTYY_LOGINSTYLE";
	/**
	 * Returns 0 when no login style was saved.
	 */
	public int getLoginStyle(Context context) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	int style=application.getInt(HTYY_LOGINSTYLE, 0);
    	return style;
	}

	
	//描述：缓存获取Token
	private final static String HTYY_TOKEN="HTYY_TOKEN";
	public String getToken(Context context) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String loginPwd=application.getString(HTYY_TOKEN, "");
    	return loginPwd;
	}
	//描述：缓存获取uid
	private final static String HTYY_UID="HTYY_UID";
	public String getUid(Context context) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String uid=application.getString(HTYY_UID, "");
    	return uid;
	}
	
	private final static String HTYY_HOSPITAL="HTYY_HOSPITAL";
	
	/**
	 * Stores the hospital id under HTYY_HOSPITAL, and getHospital reads it back, or "" when it was
	 * never saved.
	 */
	public void saveHospital( Context context, String hosid ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_HOSPITAL, hosid );
        settings.commit();
	}
	
	public String getHospital( Context context ){
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String loginAcc=application.getString( HTYY_HOSPITAL, "" );
    	return loginAcc;
	}
	
	//描述：缓存个人账号
	public void saveLoginACC( Context context, String account ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_ACC, account);
        settings.commit();
	}
	public void saveLoginPWD( Context context, String pwd ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_PWD, pwd );
        settings.commit();
	}
	public void saveUid( Context context, String uid ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_UID, uid );
        settings.commit();
	}
	//保存登录方式
	public void saveLoginStyle( Context context, int loginStyle ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putInt( HTYY_LOGINSTYLE, loginStyle );
        settings.commit();
	}
	public void saveToken( Context context, String token ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_TOKEN, token );
        settings.commit();
	}
	
	private final static String HTYY_SEARCHKEY_1="HTYY_SEARCHKEY_3";
	/**
	 * Writes nothing when the list is empty, so emptying the list in memory leaves the stored
	 * value unchanged. Example: ["b","a"] is stored as "b|a", which initRecentSearch splits back
	 * into the same order.
	 */
	public void saveRecentSearch( Context context ){
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
		int size = recentSearchList.size();
		if( size == 0 ){
			return;
		}
		String result = "";
		for( int i = 0 ; i < size ; i++ ){
			if( i < size - 1 ){
				result += recentSearchList.get( i ) + "|";
			}else{
				result += recentSearchList.get( i );
			}
		}
		
		SharedPreferences.Editor settings = application.edit();
		settings.putString( HTYY_SEARCHKEY_1, result );
		settings.commit();
	}
	
	
	//========================我的付款成功状态=====================
	//支付是否成功
	public Boolean paySuccess=false;
	public Boolean isReserve=false;
	public Boolean  Guided=false;
	
	public String lastTicket="";
	
	//==========================APP版本更新========================
	public String nowVersion="1.0";
	
	public String newVersion="1.0";
	public String downLoadUrl="";
	public String msg="";
	
	public Boolean showDoctorDuty=false;
	
	//按上班日期整理工作时间，没有对应数据的日期补空
	public ArrayList<WorkTimeVO> createScheduleWork( ArrayList<WorkTimeVO> workTimeList ){
		// When workingTime is null the input list itself is returned. Otherwise the result has
		// exactly one entry per workingTime date, in that order, with an empty WorkTimeVO for
		// dates missing from workTimeList.
		ArrayList<WorkTimeVO> workTimeListResult = new ArrayList<WorkTimeVO>();
		if( this.workingTime == null ){
			return workTimeList;
		}
		int size = this.workingTime.size();
		for( int i = 0 ; i < size ; i++ ){
			WorkTimeVO vo = checkIsSameData( workingTime.get( i ), workTimeList );
			if( vo != null ){
				workTimeListResult.add( vo );
			}else{
				workTimeListResult.add( new WorkTimeVO() );
			}
		}
		return workTimeListResult;
	}
	
	public ArrayList<String> createScheduleData( ArrayList<WorkTimeVO> workTimeList ){
		// Produces four header cells followed by four cells per day: "MM-DD\nweekday", then
		// timeList[0], [1] and [2]. Dates must be at least eight characters, with the month at 4–6
		// and the day at 6–8: for example "20150312" becomes "03-12".
		ArrayList<String> listResult = new ArrayList<String>();
		listResult.add( "日期/星期" );
		listResult.add( "早上" );
		listResult.add( "下午" );
		listResult.add( "晚上" );
		
		// Without workingTime, the rows follow workTimeList as given. Otherwise they follow
		// workingTime, and days with no matching entry get three empty slots.
		if( this.workingTime == null ){
			Log.d( "数据执行", "1" );
			int cnt = workTimeList.size();
			// Cell i belongs to day i/4, and column i%4 picks the date or a slot. For example i=6
			// gives day 1, column 2, which is timeList[1].
			int size = cnt * 4;
			for( int i = 0 ; i < size ; i++ ){
				WorkTimeVO vo = workTimeList.get( i / 4 );//日期对应的工作时间
				String week = CommonUtil.getWeekByStr2( vo.date );//获取星期
				switch ( i % 4 ) {
				case 0:
					listResult.add( vo.date.substring( 4, 6 ) + "-" + vo.date.substring( 6, 8 ) + "\n" + week );
					break;
				case 1:
					listResult.add( vo.timeList[0] );
					break;
				case 2:
					listResult.add( vo.timeList[1] );
					break;
				case 3:
					listResult.add( vo.timeList[2] );
					break;
				default:
					break;
				}
			}
		}else{
			Log.d( "数据执行", "2" );
			int dayNum = workingTime.size();
			Log.d( "数据执行==========", "" + dayNum );
			for( int i = 0 ; i < dayNum ; i++ ){
				String week = CommonUtil.getWeekByStr2( this.workingTime.get( i ) );
				String day = this.workingTime.get( i );//日期
				Log.d( "数据执行-----", week + "====" + day );
				WorkTimeVO arrangeVO = checkIsSameData( day, workTimeList );
				if( arrangeVO != null ){
					listResult.add( day.substring(4, 6) + "-" +day.substring(6, 8) + "\n" + week );
					listResult.add( arrangeVO.timeList[0] );
					listResult.add( arrangeVO.timeList[1] );
					listResult.add( arrangeVO.timeList[2] );
				}else{
					listResult.add( day.substring(4, 6) + "-" +day.substring(6, 8) + "\n" + week );
					listResult.add( "" );
					listResult.add( "" );
					listResult.add( "" );
				}
			}
		}
		return listResult;
	}
	
	//检测时间日期是否相同一样的日期显示同一个值
	private WorkTimeVO checkIsSameData( String date, ArrayList<WorkTimeVO> workTimeList ){
		// Returns the first entry whose date equals the given date, or null when the list is null
		// or nothing matches.
		WorkTimeVO result = null;
		if( workTimeList != null ){
			int size = workTimeList.size();
			for( int i = 0 ; i < size ; i++ ){
				WorkTimeVO vo = workTimeList.get( i );
				if( vo.date.equals( date ) ){
					result = vo;
					break;
				}
			}
		}
		return result;
	}
	
	private final static String HTYY_GUIDE="HTYY_GUIDE";
	// 保存引导
	public void setGuideKey( String key, Context context ) {
		// Only one key is stored, so saving a new key replaces the previous one. IsGuided is true
		// only when the stored key equals the one asked about.
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_GUIDE, key );
        settings.commit();
	}
	
	public Boolean IsGuided( String key, Context context ) {
		Boolean result = false;
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String out = application.getString( HTYY_GUIDE, "" );
    	if( out.equals( key ) ){
    		return true;
    	}
    	return result;
	}
	
	public Boolean checkNewHasNewVersion(){
		Boolean result = false;
		// Compares the parts numerically until they differ. If the shared parts are equal, any
		// non-zero extra part in newVersion means newer. "1.0.1" vs "1.0" gives true, "1.0.0" vs
		// "1.0" gives false, and "1.2" vs "1.10" gives 2-10=-8, which is false. A non-numeric part
		// throws NumberFormatException.
		String[] newStr = newVersion.split( "\\." );
		String[] nowStr = nowVersion.split( "\\." );
		int len = Math.min( newStr.length, nowStr.length );
		int i = 0;
		int ret = 0;
		for( i = 0 ; i < len ; i++ ){
			ret = Integer.parseInt( newStr[ i ] ) - Integer.parseInt( nowStr[ i ] );
			if( ret != 0 ){
				break;
			}
		}
		if( ret == 0 ){
			// The loop finished without a difference here, so i equals the shorter length and only
			// the extra parts are examined.
			for( int j = i ; j < newStr.length ; j++ ){
				if( Integer.parseInt( newStr[ j ] ) > 0 ){
					result = true;
					return result;
				}
			}
			for( int j = i ; j < nowStr.length ; j++ ){
				if( Integer.parseInt( nowStr[ j ] ) > 0 ){
					result = false;
					return result;
				}
			}
		}else if( ret > 0 ){
			result = true;
		}
		return result;
	}
	/**
	 * 描述 检测是否存在新版本 true 表示存在新的版本
	 */
	public Boolean checkHasNewVersion(){
		Boolean result = false;
		// Identical strings return false. The first differing part decides. If the shared parts
		// are equal, a longer newVersion counts as newer even when its extra parts are zero:
		// "1.0.0" vs "1.0" gives true, unlike checkNewHasNewVersion.
		String[] nowStr = nowVersion.split( "\\." );
		String[] newStr = newVersion.split( "\\." );
		if( nowVersion.equals( newVersion ) ){
			return result;
		}
		int len = nowStr.length > newStr.length ? newStr.length : nowStr.length;
		for( int i = 0 ; i < len ; i++ ){
			int newNum = Integer.valueOf( newStr[ i ] );
			int nowNum = Integer.valueOf( nowStr[ i ] );
			if( newNum > nowNum ){
				return true;
			}
			if( nowNum > newNum ){
				return result;
			}
		}
		result = newStr.length > nowStr.length;
		return result;
	}
	/**
	 * These defaults hold until selectHospital receives a non-null hospital.
	 */
	public String lastSelectedHospital = "000000";
	public String lastSelectedHosId = "000001";
	public HospitalVO selectedHospitalVO = null;	
	public void selectHospital( HospitalVO vo ){
		
		// Passing null clears selectedHospitalVO but keeps the last id and name and does not
		// notify ServerProxy.
		selectedHospitalVO = vo;
		
		if( selectedHospitalVO != null ){
			Log.d( "测试选中的areaId", selectedHospitalVO.hosid );
			lastSelectedHosId = selectedHospitalVO.hosid;
			lastSelectedHospital = selectedHospitalVO.hosName;
			// The chosen hosid is pushed to ServerProxy so that it can use the new hospital id.
			ServerProxy.getInstance().updateHosid( lastSelectedHosId );
		}
	}
	
	public HospitalVO getHospitalByHosid(String hospital){
    	// The break leaves only the inner loop, so later areas are still scanned and a later match
    	// replaces an earlier one. The last area holding that hosid wins. It returns null when
    	// areaList is null or nothing matches.
    	HospitalVO hospitalVO =null;
    	if (areaList==null) {
			return hospitalVO;
		}
    	int areaSize= areaList.size();
    	for (int i = 0; i < areaSize; i++) {
    		AreaVO areaVO = areaList.get(i);
    		ArrayList< HospitalVO > hospitalList = areaVO.hospitalList;
    		for( int j = 0 ; j < hospitalList.size() ; j++ ){
    			HospitalVO vo = hospitalList.get( j );
    			if( vo.hosid.equals( hospital )  ){
    				hospitalVO = vo;
    				break;
    			}
    		}
		}
		return hospitalVO;
    }
	
	public String myProgressUrl = "";
	
	//活动链接及图标
	public String activeUrl="";//活动地址
	public String activeIconUrl="";//首页图标
	
	public String activeHomeIconUrl = "";
	public String active_HomePageURL = "";
	public String active1_iconURL = "";
	public String active2_iconURL = "";
	
	public String active1_Page = "";
	public String active2_Page = "";
	
	//首页图片列表
	public ArrayList<String> homePicList = null;
	
	//是否显示医院
	public Boolean ShowHospital = false;
	
	
	//用户登录Cookie
	public String loginCookie = "";
	public void parseLoginCookie( PersistentCookieStore myCookieStore ){
		// Builds "name=value;" for each stored cookie, drops the final ";" and prepends a fixed
		// first pair. Cookies a=1 and b=2 give prefix+"a=1;b=2", and no cookies leave only the
		// prefix.
		StringBuffer loginCookie1 = new StringBuffer();
		List<Cookie> cookies = myCookieStore.getCookies();
		for(Cookie x :cookies){
			loginCookie1.append(x.getName() + "=");
			loginCookie1.append( x.getValue() + ";");
		}
		loginCookie = "AspxAutoDetectCookieSupport=1;" +  (loginCookie1.length() > 1 ? loginCookie1.substring( 0, loginCookie1.length() - 1 ) : "");
	}
	
	
	// 我的圈子的数据信息
	public ArrayList<CircleTopicVO> myCircleTopicList=new ArrayList<CircleTopicVO>();
	//我的话题列表
	public ArrayList<CircleTopicVO> myTopicList=new ArrayList<CircleTopicVO>();
	//获取具体话题的
	public CircleTopicVO getTopicInfo( String topicId, Boolean needFromAll ){
		ArrayList<CircleTopicVO> topicList;
		// needFromAll true searches myTopicList, and false searches myCircleTopicList. A null
		// Boolean throws on unboxing.
		if( needFromAll ){
			topicList = myTopicList;
		}else{
			topicList = myCircleTopicList;
		}
		if( topicList != null ){
			int size = topicList.size();
			for( int i = 0 ; i < size ; i++ ){
				CircleTopicVO topicVO = topicList.get( i );
				if( topicVO.topicid.equals( topicId ) ){
					return topicVO;
				}
			}
		}
		return null;
	}
	
	public CircleInfo getCircleInfoFromMyCircleList( String groupId ){
		// Returns the followed circle whose groupId matches, or null when the list is null or
		// nothing matches.
		if( myFocusCircleTypeList != null ){
			int size = myFocusCircleTypeList.size();
			for( int i = 0 ; i < size ; i++ ){
				CircleInfo item = myFocusCircleTypeList.get( i );
				if( item.groupId.equals( groupId ) ){
					return item;
				}
			}
		}
		return null;
	}
	
	public CircleInfo getCircleInfo( String groupId ){
		// Same lookup as above, over circleList.
		if( circleList != null ){
			int size = circleList.size();
			for( int i = 0 ; i < size ; i++ ){
				CircleInfo item = circleList.get( i );
				if( item.groupId.equals( groupId ) ){
					return item;
				}
			}
		}
		return null;
	}
	
	//图片列表===圈子创建话题上传图片
	public ArrayList<Bitmap> uploadBitmaps = new ArrayList<Bitmap>();
	public ArrayList<String> uploadUrls = new ArrayList<String>();
	
	//查看大图，标识是远程图片，还是本地图片
	public Boolean ViewImageIsFromRemote = false;//默认本地图片资源
	
	//话题的评论信息列表
	public ArrayList<TopicCommentVO> commentList = new ArrayList<TopicCommentVO>();
	
	public void deleteCommentById( String commentId ){
		// Removes only the first comment with this id.
		int size = commentList.size();
		for( int i = 0 ; i < size ; i++ ){
			if( commentList.get( i ).commentId.equals( commentId ) ){
				commentList.remove( i );
				return;
			}
		}
	}
	//记录跳转到登录界面之前的页面
	public int resumeTag = 0;
	
	//可以选择最佳答案
	public Boolean canChooseBestAnswer = false;
	
	private final static String HTYY_PULL_MSG = "HTYY_PULL_MSG";
	//保存推送内容
	public Boolean pullMsgChanged = false;
	public void savePullMsg( Context context, String msg ){
		// Empty messages are ignored. The new message is appended to the stored history with a "|"
		// separator: stored "a" plus "b" becomes "a|b".
		if( msg.length() == 0 ){
			return;
		}
		lastPullMsg = msg;
		String oldMsg  = getPullMsg( context );
		String saveMsg = "";
		if( oldMsg.length() > 0 ){
			saveMsg = oldMsg + "|" + msg;
		}else{
			saveMsg = msg;
		}
		
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_PULL_MSG, saveMsg );
        settings.commit();
        
        
        // Raised for readers to notice new content. Nothing in this method resets it.
        pullMsgChanged = true;
	}
	
	public String getPullMsg( Context context ) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String pullMsg = application.getString( HTYY_PULL_MSG, "" );
    	return pullMsg;
	}
	
	private final static String HTYY_PULL_TIME = "HTYY_PULL_TIME";
	
	public void savePullTime( Context context, String msg ){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString( HTYY_PULL_TIME, msg );
        settings.commit();
	}
	
	public String getPullTime( Context context ) {
		SharedPreferences application = PreferenceManager.getDefaultSharedPreferences(context);
    	String pullTime = application.getString( HTYY_PULL_TIME, "" );
    	// When no time was saved, the current time in whole seconds is returned as a string, and
    	// it is not stored.
    	if( pullTime.length() == 0 ){
    		pullTime = System.currentTimeMillis() / 1000 + "";
    	}
    	return pullTime;
	}
	
	//获取推荐的医院
	public double lat = -1;
	public double lng = -1;
	public Boolean hasManualSelectHos = false;
	public HospitalVO recommendHospital = null;
	
}
