/*
 * Holds the app's shared in-memory state in one lazily created singleton: the logged-in user's
 * profile, cached doctor, department, card, order, circle, topic and message lists, plus flags
 * that screens read and write directly. The lookup and update methods scan those public lists
 * linearly by string id, so the lists must be filled before they are queried. A second group of
 * methods reads and writes SharedPreferences for values that must outlive the process, such as the
 * saved account, user id, guide flag, pull messages, pull time, hospital and recent searches.
 * Multi-value preferences are stored as one string joined by "|" and split again on load.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.net.ServerProxy;
import com.utils.CommonUtil;
import com.vo.AreaVO;
import com.vo.CircleInfo;
import com.vo.CircleTopicVO;
import com.vo.CircleTypeVO;
import com.vo.DoctorDepartmentVo;
import com.vo.DoctorInfo;
import com.vo.FindHealthCardVO;
import com.vo.FinderVO;
import com.vo.Gender;
import com.vo.HealthCardVO;
import com.vo.HospitalVO;
import com.vo.NoteVo;
import com.vo.OrderVO;
import com.vo.PullMsgVO;
import com.vo.PullVO;
import com.vo.TopicCommentVO;
import com.vo.WorkTimeVO;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class DataCenter {
	
	/**
	 * Preference keys for the values saved through SharedPreferences; each getter and setter below
	 * must use the same key for the round trip to work.
	 */
	private static final String HTYY_ACC = "HTYY_ACC";
	private static final String HTYY_PWD = "HTYY_PWD";
	private static final String HTYY_GUIDE = "HTYY_GUIDE";
	private static final String HTYY_SEARCHKEY_1="HTYY_SEARCHKEY_3";
	private static final String HTYY_HOSPITAL="HTYY_HOSPITAL";
	private static final String HTYY_UID="HTYY_UID";
	private static final String HTYY_PULL_MSG="HTYY_PULL_MSG";
	private static final String HTYY_PULL_TIME="HTYY_PULL_TIME";
	
	/**
	 * Created on the first getInstance call; every caller then shares this one object and its
	 * public fields.
	 */
	private static DataCenter instance=null;	
	
	
	public static DataCenter getInstance(){
		if(instance==null){
			instance=new DataCenter();
		}
		return instance;
	}
	

	/**
	 * Returns "" for a null or empty id or when no department matches, and trims the matched name;
	 * departmentList must already be set, because size() is called on it.
	 */
	public String getDepartmentNameById(String sid){
		String result="";
		if(sid==null || sid.length()==0){
			return result;
		}
		int length=departmentList.size();
		for(int i=0;i<length;i++){
			if(sid.equals(departmentList.get(i).sid)){
				result=departmentList.get(i).sname.trim();
				break;
			}
		}
		return result;		
	}
	
	
	/**
	 * Searches doctorInfoList, then favDoctorList, then recomDoctor, returning the first match;
	 * the later two lists are only searched when doctorInfoList is non-null, and null comes back
	 * when nothing matches.
	 */
	public DoctorInfo getDoctorInfoById(String did){
		if(this.doctorInfoList!=null){
			int length=this.doctorInfoList.size();
			for(int i=0;i<length;i++){
				if(this.doctorInfoList.get(i).docid.equals(did)){
					DoctorInfo di=this.doctorInfoList.get(i);
					return di;
				}
			}
			length=this.favDoctorList.size();
			for(int i=0;i<length;i++){
				if(this.favDoctorList.get(i).docid.equals(did)){
					DoctorInfo di=this.favDoctorList.get(i);
					return di;
				}
			}
			
			length=this.recomDoctor.size();
			for(int i=0;i<length;i++){
				if(this.recomDoctor.get(i).docid.equals(did)){
					DoctorInfo di=this.recomDoctor.get(i);
					return di;
				}
			}
		
		}
		return null;
	}
	
	/**
	 * Matches by docid with TextUtils.equals, so two null ids count as equal; on a match the
	 * existing entry is passed to updateDoctorInfo and nothing is appended, which keeps one entry
	 * per docid.
	 */
	public void addDoctor(DoctorInfo doc){
		
		if(doc!=null&&this.doctorInfoList!=null){
			int length=this.doctorInfoList.size();
			for(int i=0;i<length;i++){
				if(TextUtils.equals(this.doctorInfoList.get(i).docid, doc.docid)){
					this.updateDoctorInfo(this.doctorInfoList.get(i), doc);
					return;
				}
			}
			this.doctorInfoList.add(doc);
		}
	}
	
	/**
	 * Always false while isLogin is false, even if favDoctorList still holds entries.
	 */
	public Boolean checkDoctorIsFav(String did){
		if(isLogin){
			int length=this.favDoctorList.size();
			for(int i=0;i<length;i++){
				if(this.favDoctorList.get(i).docid.equals(did)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first entry with this docid and stops, so the index shift caused by remove
	 * never affects the loop.
	 */
	public void removeFavDoctor(String did){
		if(this.favDoctorList!=null){
			int length=this.favDoctorList.size();
			for(int i=0;i<length;i++){
				if(this.favDoctorList.get(i).docid.equals(did)){
					this.favDoctorList.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Uses the same one-entry-per-docid rule as addDoctor, applied to the favourites list.
	 */
	public void addFavDoctor(DoctorInfo doc){
		if(doc!=null&&this.favDoctorList!=null){
			int length=this.favDoctorList.size();
			for(int i=0;i<length;i++){
				if(TextUtils.equals(this.favDoctorList.get(i).docid, doc.docid)){
					this.updateDoctorInfo(this.favDoctorList.get(i), doc);
					return;
				}
			}
		     this.favDoctorList.add(doc);
		}
	}
	
	
	private void updateDoctorInfo(DoctorInfo nd,DoctorInfo od){
	}

	/**
	 * Id of the department the user picked; getDepartmentName resolves it through departmentList
	 * each time it is called.
	 */
	public String departmentIdSelected;
	public String getDepartmentName(){
		return getDepartmentNameById(this.departmentIdSelected);
	}
	
	/**
	 * Clears only the five contact fields; userId, myAccount, myRealName, myGender and mylogo keep
	 * their values.
	 */
	public void clearMyInfo(){
		myName="";
		myPhone="";
		myArea="";
		myAdress="";
		myBirthday="";
	}

	/**
	 * Falls back to the uid saved in preferences only while the in-memory id is empty; once an id
	 * is set, the stored value is not read again.
	 */
	public String getUserId(Context mcontext){
		if(this.userId.length()==0){
			this.userId=this.getUid(mcontext);
		}
		return this.userId;
	}
	
	/**
	 * getString("uid") throws when the key is missing, and the catch swallows it, so no fields are
	 * changed and saveUid is never reached; later fields use optString defaults instead. Both
	 * myAccount and myRealName are filled from "name".
	 */
	public void initMyInfo(JSONObject jObject,Context mcontext){
		try{
			this.userId=jObject.getString("uid");
			this.myName=jObject.optString("nick","");
			this.myPhone=jObject.optString("phone","");
			this.myArea=jObject.optString("area","");
			this.myAdress=jObject.optString("place","");
			this.myBirthday=jObject.optString("birthday","");
			this.myAccount=jObject.optString("name","");
			String gender=jObject.optString("gender","");
			this.myRealName=jObject.optString("name","");
			// The length check is needed because TextUtils.isDigitsOnly returns true for "", and
			// Integer.valueOf("") would throw; any non-numeric or empty gender falls back to MALE.
			if(gender.length()>0&&TextUtils.isDigitsOnly(gender)){
				this.myGender=Integer.valueOf(gender);
			}
			else{
				this.myGender=Gender.MALE;
			}
			if(jObject.has("logoUrl"))
				this.mylogo=jObject.getString("logoUrl");
			this.saveUid(mcontext,this.userId);
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Does nothing when no card was last operated on; otherwise it flips bind between 1 and 0 on
	 * every card whose id matches, for example bind 1 becomes 0.
	 */
	public void updateFindCardData(){
		// 1=已经绑定需要解除,0=解除绑定，需要绑定
		if(this.lastOptFindCardId.length()==0){
			return;
		}
		int length=this.findCardList.size();
		for(int i=0;i<length;i++){
			FindHealthCardVO fcvo=this.findCardList.get(i);
			if(fcvo.cardid.equals(this.lastOptFindCardId)){
				if(fcvo.bind==1){
					fcvo.bind=0;
				}
				else{
					fcvo.bind=1;
				}
			}
		}
	}
	/**
	 * Ignores null or empty ids and removes only the first card with the matching id.
	 */
	public void removeHealthCard(String cardid){
		if(this.cardList!=null&&cardid!=null&&cardid.length()>0){
			int length=this.cardList.size();
			for(int i=0;i<length;i++){
				HealthCardVO hcvo=this.cardList.get(i);
				if(hcvo.cardid.equals(cardid)){
					this.cardList.remove(i);
					break;
				}
			}
		
		}
	}
	/**
	 * The loop never breaks, so if several orders share an oid the last one in the list is
	 * returned.
	 */
	public OrderVO getOrderInfo(String oid){
		if(this.orderList!=null){
			int length=this.orderList.size();
			OrderVO result=null;
			for(int i=0;i<length;i++){
				OrderVO ovo=this.orderList.get(i);
				if(ovo.oid.equals(oid)){
					result=ovo;					
				}

			}
			
			return result;
		}
		return null;		
		
	}
	
	public HealthCardVO getCardById(String cardid){
		if(this.cardList!=null){
			int length=this.cardList.size();
			for(int i=0;i<length;i++){
				if(this.cardList.get(i).cardid.equals(cardid)){
					HealthCardVO hcivo=this.cardList.get(i);
					return hcivo;
				}
			}
		}
		return null;
	}
	
	/**
	 * mtype must not be null because equals is called on it; an unknown type leaves all lists
	 * unchanged and returns false.
	 */
	public Boolean addMsg(String mid,String mtype){
		Boolean result=false;
		if(mtype.equals(DataCenter.MSG_TYPE1)){
			result=this.addMsgToArray(mid,guangboMsg);
		}
		else if(mtype.equals(DataCenter.MSG_TYPE2)){
			result=this.addMsgToArray(mid,xiaozongMsg);
		}
		else if(mtype.equals(DataCenter.MSG_TYPE3)){
			result=this.addMsgToArray(mid,dingxiangMsg);
		}
		return result;
	}
	
	/**
	 * Returns true only when the id was not already present and was appended, so callers can tell
	 * a new message from a repeat.
	 */
	private Boolean addMsgToArray(String mid,ArrayList<String> list){
		Boolean result=false;
		
		int length=list.size();
		for(int i=0;i<length;i++){
			if(list.get(i).equals(mid)){
				return result;
			}
		}
		list.add(mid);
		result=true;
		return result;
	}
	
	/**
	 * The pMsgInited flag makes this run once: the first call replaces pMsgList with a list
	 * holding only the welcome entry, and later calls leave it alone.
	 */
	public void initPullMsg(){
		if(this.pMsgInited==false){
			PullMsgVO pvo=new PullMsgVO();
			pvo.title="嘿，欢迎使用华佗有约";
			pvo.msg="HI！我是小助手“阿雅MM”，是您的健康顾问，我将给您私人定制您的诊后服务和养生计划。";
			this.pMsgList=new ArrayList<PullMsgVO>();
			this.pMsgList.add(pvo);
			this.pMsgInited=true;
		}		
	}	
	
	/**
	 * Joins the three id lists with commas and adds a separator between groups only when both
	 * sides are non-empty; for example ["a","b"], [] and ["c"] give "a,b,c", and three empty lists
	 * give "".
	 */
	public String getMids(){
		String result="";
		int length=this.guangboMsg.size();
		for(int i=0;i<length;i++){
			if(i==length-1){
				result+=this.guangboMsg.get(i);
			}
			else{
				result+=(this.guangboMsg.get(i)+",");
			}
		}
		
		length=this.xiaozongMsg.size();
		if(length>0&&result.length()>0){
			result+=",";
		}
		for(int i=0;i<length;i++){
			if(i==length-1){
				result+=this.xiaozongMsg.get(i);
			}
			else{
				result+=(this.xiaozongMsg.get(i)+",");
			}
		}
		
		length=this.dingxiangMsg.size();
		if(length>0&&result.length()>0){
			result+=",";
		}
		for(int i=0;i<length;i++){
			if(i==length-1){
				result+=this.dingxiangMsg.get(i);
			}
			else{
				result+=(this.dingxiangMsg.get(i)+",");
			}
		}
		return result;
	}
	/**
	 * Entries are deduplicated by their time field, so a second message with the same time is
	 * dropped even if its text differs; pvo.time must not be null.
	 */
	public void addPullMsg(PullMsgVO pvo){
		int length=this.pMsgListHistory.size();
		for(int i=0;i<length;i++){
			if(this.pMsgListHistory.get(i).time.equals(pvo.time)){
				return;
			}
		}
		this.pMsgListHistory.add(pvo);
	}
	
	// ==============对外数据=====================//

	public static String MY_HEALTH_CARD="user_wdjkk";
	public static String GOTOPAY="user_wycz";
	public static String DOCTOR_HISTORY="user_jzjl";
	public static String DOCTOR_PRAISE="user_pjys";
	public static String MY_FAV="user_wdsc";
	public static String CONSUME_DETAIL="user_xfmx";
	public static String QR_COLD="user_wdewm";
	public static String ACT_WEBSITE="user_gfwy";
	public static String MORE_INFO="user_more";
	
	/**
	 * The double-brace initializer creates an anonymous ArrayList subclass whose instance block
	 * adds the nine function keys in this display order when a DataCenter is constructed.
	 */
	public ArrayList<String> userFuncList=new ArrayList<String>(){{
		this.add(MY_HEALTH_CARD);
		this.add(GOTOPAY);
		this.add(DOCTOR_HISTORY);
		this.add(DOCTOR_PRAISE);
		this.add(MY_FAV);
		this.add(CONSUME_DETAIL);
		this.add(QR_COLD);
		this.add(ACT_WEBSITE);
		this.add(MORE_INFO);		
	}};	
	
	//===============圈子参数==========================================================//
	public static String CIRCLE_PER_PAGE_CNT="15";
	public static String COMMENT_PER_PAGE_CNT="50";
	//===============消息====================================//
	public static String MSG_TYPE1="01";//电台广播类型
	public static String MSG_TYPE2="02";//小宗推荐
	public static String MSG_TYPE3="03";//丁香园
	
	/**
	 * Guards initPullMsg so the welcome message is built only once per instance.
	 */
	private Boolean pMsgInited=false;
	//获取数据量
	public String psize="50";
	
	public ArrayList<CircleInfo> circleList; //圈子		
	public Vector<DoctorDepartmentVo> departmentList;
	public ArrayList<CircleTypeVO> circleTypeList;
	public ArrayList<CircleInfo>  myFocusCircleTypeList;
	public int currentPage=1;
	/**
	 * doctorInfoList, favDoctorList and recomDoctor are the three lists getDoctorInfoById
	 * searches, in that order.
	 */
	public ArrayList<DoctorInfo> doctorInfoList = new ArrayList<DoctorInfo>();
	public Boolean showDepartment=true;
	
	public ArrayList<AreaVO> areaList;
	/**
	 * Gates checkDoctorIsFav; while false, no doctor is reported as a favourite.
	 */
	public Boolean isLogin=false;
	public String myName="";
	public String myPhone="";
	public String myArea="";
	
	public String blance="";
	public int myGender=Gender.MALE;
	public String myAdress="";
	public String myBirthday="";
	public String mylogo="";//当前用户的Logo
	public String myAccount="";
	public String myRealName="";
	public String userId="";
	public ArrayList<DoctorInfo> favDoctorList=new ArrayList<DoctorInfo>();
	public Vector<String> workingTime;//当前医生工作时间
	public ArrayList<String> searchKey=new ArrayList<String>();//系统默认key
	public ArrayList<DoctorInfo> recomDoctor=new ArrayList<DoctorInfo>();
	public ArrayList<DoctorInfo> historyDoctor=new ArrayList<DoctorInfo>();
	
	public ArrayList<HealthCardVO> cardList=new ArrayList<HealthCardVO>();
	public ArrayList<FindHealthCardVO> findCardList=new ArrayList<FindHealthCardVO>();
	/**
	 * Card id that updateFindCardData toggles; an empty string makes that method do nothing.
	 */
	public String lastOptFindCardId="";
	
	public ArrayList<OrderVO> orderList;
	public ArrayList<OrderVO> orderListUnpay;
	public ArrayList<OrderVO> orderListUnpraise;
	
	public ArrayList<FinderVO>findList=null;
	public int finderPage=0;
	public int finderPageTotal=0;
	public int finderCnt=0;
	
	public int helpPage=0;
	public int helpPageTotal=0;
	public int helpCnt=0;
	
	public ArrayList<NoteVo> noteList=null;
	public OrderVO lastPayOrder;	
	//消息中心列表
	public ArrayList<PullVO> pullList;
	public String lastPullMsg;
	
	public ArrayList<String> guangboMsg=new ArrayList<String>();
	public ArrayList<String> xiaozongMsg=new ArrayList<String>();
	public ArrayList<String> dingxiangMsg=new ArrayList<String>();
	
	public ArrayList<PullMsgVO> pMsgList=new ArrayList<PullMsgVO>();
	public ArrayList<PullMsgVO> pMsgListHistory=new ArrayList<PullMsgVO>();
	
	public ArrayList<String> recentSearchList=new ArrayList<String>();

	
	public Boolean paySuccess=false;
	public Boolean isReserve=false;// 标志用户是预约还是取号
	
	public Boolean Guided=false;
	public String lastTicket="";//上次点的号
	public String nowVersion="1.0";
	public String newVersion="1.0";
	public String downLoadUrl="";
	
	public Boolean showDoctorDuty=false;
	
	/**
	 * Last chosen hospital name and id, which selectHospital overwrites whenever it is given a
	 * non-null hospital.
	 */
	public String lastSelectedHospital="000000";
	public String lastSelectedHosId="000000";
	public HospitalVO selectedHospitalVO=null;
	
	public String myProgressUrl="";
	public String activeUrl="";
	public String activeIconUrl="";
	public String activeHomeIconUrl="";
	public String active_HomePageURL="";
	
	public String active1_iconURL="";
	public String active2_iconURL="";
	public String active1_Page="";
	public String active2_Page="";

	
	public ArrayList<String> homePicList=null;
	
	public String loginCookie="";
	public ArrayList<CircleTopicVO> myCircleTopicList=new ArrayList<CircleTopicVO>();
	public ArrayList<CircleTopicVO> myTopicList=new ArrayList<CircleTopicVO>();
	
	public ArrayList<Bitmap> uploadBitmaps=new ArrayList<Bitmap>();
	public ArrayList<String> uploadUrls=new ArrayList<String>();
	
	
	public Boolean ViewImageIsFromRemote=false;
	
	public ArrayList<TopicCommentVO> commentList=new ArrayList<TopicCommentVO>();
	public int resumeTag=0; //回到前台标记,进入login为1,退出login为0；
	
	public Boolean ShowHospital=false;
	
	public Boolean pullMsgChanged=false;
	public Boolean canChooseBestAnswer=false;
	
	/**
	 * Both coordinates start at -1 and stay there until location code assigns them.
	 */
	public double lat=-1;//当前所处位置
	public double lng=-1;
	public HospitalVO recommendHospital=null;
	public Boolean hasManualSelectHos=false;
	
	/**
	 * Returns slist itself when workingTime is null; otherwise it returns one entry per working
	 * date in workingTime order, using the matching slist entry or a new empty WorkTimeVO, so the
	 * result always has workingTime.size() items.
	 */
	public ArrayList<WorkTimeVO> createScheduleWork(ArrayList<WorkTimeVO> slist){
		ArrayList<WorkTimeVO> result=new ArrayList<WorkTimeVO>();
		if(this.workingTime!=null){
			int length=this.workingTime.size();
			for(int i=0;i<length;i++){
			    	WorkTimeVO etime=checkIsSameData(this.workingTime.get(i),slist);
					if(etime!=null){
						result.add(etime);
					} else {
						etime=new WorkTimeVO();
						result.add(etime);
					}
			}
			return result;
		}
		return slist;
	}
	
	/**
	 * The first four cells are the header row, so the result is a flat grid four cells wide that
	 * the caller lays out row by row.
	 */
	public ArrayList<String> createScheduleData(ArrayList<WorkTimeVO> slist) {
		ArrayList<String> result = new ArrayList<String>();
		result.add("日期/星期");
		result.add("早上");
		result.add("下午");
		result.add("晚上");

		int num=4;// 固定长度
		
		WorkTimeVO wtvo=null;
		WorkTimeVO etime=null;
		String week="";

		if (this.workingTime == null) {
			// Walks slist as a flat grid: with two entries the length is 8, and i=5 reads entry
			// 5/4=1, column 5%4=1, which is timeList[0]. Each entry needs at least three timeList
			// items.
			int length=slist.size()*num;
			for(int i=0;i<length;i++){
				wtvo=slist.get(i/num);
				week=CommonUtil.getWeekByStr2(wtvo.date);
				if(i%num==0){
					// substring(6, 8) takes the two characters at positions 6 and 7, so every date
					// string needs at least eight characters or this throws.
					result.add(wtvo.date.substring(6, 8) + "\n" + week);
				}
				else  if(i%num==1){
					result.add(wtvo.timeList[0]);
				}
				else  if(i%num==2){
					result.add(wtvo.timeList[1]);
				}
				else  if(i%num==3){
					result.add(wtvo.timeList[2]);
				}
			}
			
		} else {
			// Builds one row per working date, and dates with no schedule entry get three empty
			// cells so the grid stays aligned.
			int length=this.workingTime.size();	
			String date="";
			for(int i=0;i<length;i++){
				week=CommonUtil.getWeekByStr2(this.workingTime.get(i));
				date=this.workingTime.get(i);
			    etime=checkIsSameData(date,slist);
				if(etime!=null){
					result.add(date.substring(6, 8) + "\n" + week);
					result.add(etime.timeList[0]);
					result.add(etime.timeList[1]);
					result.add(etime.timeList[2]);
				} else {
					result.add(date.substring(6, 8) + "\n" + week);
					result.add("");
					result.add("");
					result.add("");
				}
			}
			return result;		
		}

		
		return result;
	}
	
	/**
	 * Returns the first slist entry whose date equals the given one, or null when slist is null or
	 * nothing matches.
	 */
	private WorkTimeVO checkIsSameData(String date, ArrayList<WorkTimeVO> slist) {
		WorkTimeVO result = null;
		if(slist!=null){
			int length=slist.size();
			WorkTimeVO etvo=null;
			for(int i=0;i<length;i++){
				etvo=slist.get(i);
				if(etvo.date.equals(date)){
					result=etvo;
					break;
				}
			}

		}
		return result;
	}

	/**
	 * commit writes synchronously, so IsGuided sees the new value as soon as this returns.
	 */
	public void setGuideKey(String val, Context mcontext) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(HTYY_GUIDE, val);
		edit.commit();
	}

	/**
	 * True only when the stored guide value equals val exactly; before any save, the stored value
	 * defaults to "".
	 */
	public Boolean IsGuided(String val,Context mcontext){
		Boolean result=false;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);    	
    	String mval= sp.getString(HTYY_GUIDE, "");
    	if(mval.equals(val)){
    		result=true;
    	}
    	return result;		
	}
	
	//检测是否有新版本，true：有新版本，false：没有新版本
	public Boolean checkHasNewVersion(){
		Boolean result=false;
		// Segments are compared numerically, not as text: "1.2" against "1.10" compares 1 with 1
		// and then 2 with 10, so it reports a newer version. A missing segment counts as 0, so
		// "1.0" against "1.0.1" is also newer, and a non-numeric segment makes Integer.valueOf
		// throw.
		String[] nv=this.nowVersion.split("\\.");
		String[] nnv=this.newVersion.split("\\.");
		if(this.nowVersion.equals(this.newVersion)){
			return false;
		}
		
		int length=nv.length>nnv.length?nv.length:nnv.length;
		int newv=0;
		int oldv=0;
		result=false;
		for(int i=0;i<length;i++){
			newv=i<nnv.length?Integer.valueOf(nnv[i]):0;
			oldv=i<nv.length?Integer.valueOf(nv[i]):0;
			
			if(oldv!=newv){
				result=newv>oldv;
				break;
			}
		}
		return result;
		
	}
	
	/**
	 * A null hospital clears selectedHospitalVO but keeps the last id and name and does not notify
	 * ServerProxy.
	 */
	public void selectHospital(HospitalVO hospital)
	{
		this.selectedHospitalVO=hospital;
		if(this.selectedHospitalVO!=null){
			this.lastSelectedHosId=this.selectedHospitalVO.hosid;
		    this.lastSelectedHospital=this.selectedHospitalVO.hosName;
		    
		    ServerProxy.getInstance().updateHosid(this.lastSelectedHosId);
		}

	}
	
	/**
	 * break leaves only the inner loop, so the scan goes on through later areas, and a match found
	 * in a later area replaces an earlier one.
	 */
	public HospitalVO getHospitalByHosid(String hosId){
		HospitalVO result=null;
		if(this.areaList!=null){
			int length=this.areaList.size();
			for(int i=0;i<length;i++){
				AreaVO aVo=this.areaList.get(i);
				ArrayList<HospitalVO> hosList=aVo.hospitalList;
				HospitalVO hvo=null;
				for(int j=0;j<hosList.size();j++){
					hvo=hosList.get(j);
					if(hvo.hosid.equals(hosId)){
						result=hvo;
						break;
					}
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Builds "name=value;" pairs, drops the final ';' and prefixes a fixed pair; cookies a=1 and
	 * b=2 give "AspxAutoDetectCookieSupport=1;a=1;b=2", and no cookies give just the prefix.
	 */
	public void parseLoginCookie(PersistentCookieStore cookies){
				
		StringBuffer sb=new StringBuffer();
		for (Cookie c : cookies.getCookies()) {
			sb.append(c.getName() + "=");
			sb.append(c.getValue() + ";");
		}
		String str = "";
		if (sb.length() > 1) {
			str = sb.substring(0, sb.length() - 1);
		}
		str =  "AspxAutoDetectCookieSupport=1;" + str;
		this.loginCookie=str;
		
		
	}
	// 获得我的圈子话题信息
	
	public CircleTopicVO getTopicInfo(String tid,Boolean isMineTopic){
		CircleTopicVO result=null;
		ArrayList<CircleTopicVO> list;
		if(isMineTopic){
			 list=this.myTopicList;
		}
		else{
			list=this.myCircleTopicList;
		}
		if(list!=null){
			CircleTopicVO ctvo;
			int length=list.size();
			for(int i=0;i<length;i++){
				ctvo=list.get(i);
				if(ctvo.topicid.equals(tid)){
					result=ctvo;
					break;
				}
			}
			return result;
		}
		return result;
	}
	
	//返回我的圈子列表中的圈子信息
    public CircleInfo getCircleInfoFromMyCircleList(String gid){
    	CircleInfo result=null;
    	if(this.myFocusCircleTypeList!=null){
    		CircleInfo cvo;
    		int length=this.myFocusCircleTypeList.size();
    		for(int i=0;i<length;i++){
    			cvo=this.myFocusCircleTypeList.get(i);
    			if(cvo.groupId.equals(gid)){
    				result=cvo;
    				break;
    			}
    			
    		}
    		return result;
    	}
    	return result;
    	
    }
	
	public CircleInfo getCircleInfo(String gid){
		CircleInfo result=null;
		if(this.circleList!=null){
			CircleInfo cvo;
			int length=this.circleList.size();
			for(int i=0;i<length;i++){
				cvo=this.circleList.get(i);
				if(cvo.groupId.equals(gid)){
					result=cvo;
					break;
				}
				
			}
			return result;
		}
		return result;
	}

	//删除评论
	public void deleteCommentById(String cid){
		int length=this.commentList.size();
		for(int i=0;i<length;i++){
			TopicCommentVO cvo=this.commentList.get(i);
			if(cvo.commentId.equals(cid)){
				this.commentList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Empty messages are ignored; otherwise the message is kept as lastPullMsg and appended to the
	 * stored history, and pullMsgChanged is set so readers know to reload.
	 */
	public void savePullMsg(Context mcontext,String msg){
		//追加保存消息，使用一个|分割
		if(msg.length()==0){
			return;
		}
		this.lastPullMsg=msg;
		String value = getPullMsg(mcontext);
		
		if(value.length()>0){
			value+="|"+msg;
		}
		else{
			value=msg;
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(HTYY_PULL_MSG, value);
		edit.commit();	
		
		this.pullMsgChanged=true;
	}
	
	public String getPullMsg(Context mcontext){
		return PreferenceManager.getDefaultSharedPreferences(mcontext).getString(HTYY_PULL_MSG,"");
	}
	
	public void savePullTime(Context mcontext,String time){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(HTYY_PULL_TIME, time);
		edit.commit();
	}
	
	/**
	 * When nothing is stored, the current time in epoch seconds is returned but not saved, so each
	 * call until savePullTime gives a fresh value.
	 */
	public String getPullTime(Context mcontext){
		String result=PreferenceManager.getDefaultSharedPreferences(mcontext).getString(HTYY_PULL_TIME,"");
		if(result.length()==0){
			long time=System.currentTimeMillis()/1000;
			result=String.valueOf(time);
		}
		return result;
	}
	
	public String getLoginAcc(Context mcontext){
		String acc=PreferenceManager.getDefaultSharedPreferences(mcontext).getString(HTYY_ACC, "");
    	return acc;
	}
	
	public String getLoginPwd(Context mcontext){
		String pwd=PreferenceManager.getDefaultSharedPreferences(mcontext).getString(HTYY_PWD, "");
    	return pwd;
	}
	
	public String getUid(Context mContext){
		String uid=PreferenceManager.getDefaultSharedPreferences(mContext).getString(HTYY_UID, "");
    	return uid;
	}
	
	/**
	 * Stores the given id under the hospital key; getHospital returns "" until this has been
	 * called.
	 */
	public void saveHospital(Context mcontext,String areaId){
    	SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		String value=areaId;
		edit.putString(HTYY_HOSPITAL, value);
		edit.commit();
    }

    public String getHospital(Context mcontext) {
	return PreferenceManager.getDefaultSharedPreferences(mcontext).getString(
			HTYY_HOSPITAL, "");
    }
    
	public void saveLoginACC(Context mcontext,String acc){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		String value=acc;
		edit.putString(HTYY_ACC, value);
		edit.commit();
	}
	public void saveLoginPWD(Context mcontext,String pwd){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		SharedPreferences.Editor edit = sp.edit();
		String value=pwd;
		edit.putString(HTYY_PWD, value);
		edit.commit();
	}
	
	public void saveUid(Context mContext,String uid){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor edit = sp.edit();
		String value=uid;
		edit.putString(HTYY_UID, value);
		edit.commit();
	}

    /**
     * Skips keys already in the list, using equals, and puts new keys at the front, so the list
     * runs newest first before it is saved.
     */
    public void addRecentSearch(String key,Context mcontext){
    	if(this.recentSearchList.indexOf(key)>-1){
    		return;
    	}
    	this.recentSearchList.add(0,key);
    	this.saveRecentSearch(mcontext);  	
    }
    
    
    /**
     * Restores the list in stored order, which is newest first as saved; split uses an escaped
     * pipe because "|" on its own is a regex alternation.
     */
    public void initRecentSearch(Context mcontext){
    	this.recentSearchList.clear();
    	String key=PreferenceManager.getDefaultSharedPreferences(mcontext).getString(HTYY_SEARCHKEY_1, "");
    	if(key.length()>0){
    		String[] keys=key.split("\\|");
    		for(int i=0;i<keys.length;i++){
    			this.recentSearchList.add(i,keys[i]);
    		}
    	}
    }
    
    /**
     * An empty list returns early without writing, so clearing the list in memory does not clear
     * the stored string.
     */
    public void saveRecentSearch(Context mcontext){
    	SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mcontext);
		String searchStr = "";
		int keySize = this.recentSearchList.size();
		
		if(keySize==0){
			return;
		}
		
		for (int i = 0; i < keySize; i++) {
			if (i < keySize - 1) {
				searchStr += this.recentSearchList.get(i) + "|";
			} else {
				searchStr += this.recentSearchList.get(i);
			}
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(HTYY_SEARCHKEY_1, searchStr);
		edit.commit();
		
    }
}
