package tpmap.android.map;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import tpmap.android.network.Authorization;
import tpmap.android.network.xml.TileMapResourceInfo;
import tpmap.android.network.xml.TileMapResourceParser;
import tpmap.android.utils.CommonUtils;

/**
 * Service 인증 및 동적정보 획득 관리 Thread 클래스
 * 결과는 Handler를 통해 전달한다.
 *
 */
public class InitializeThread extends Thread{
	private Context context;
	private String appID;
	private String apiKey;
	private String authType;
	
	private Handler mHandler;
	
	private InitializeDataSet initializeDataSet;
	
	/**
	 * Reads the keys appID, userKey and authType. A missing key leaves its field null.
	 */
	public InitializeThread(Context context, HashMap<String, String> attributes, Handler mHandler)
	{
		this.context = context;
		this.appID = attributes.get("appID");
		this.apiKey = attributes.get("userKey");
		this.authType = attributes.get("authType");
		
		this.mHandler = mHandler;
		
		initializeDataSet = new InitializeDataSet();
	}
	
	@Override
	public void run() 
	{
		// Every path calls interrupt() before leaving, so the body runs at most once. The steps
		// run in order: authorization, then common resources, then tile info. A failure skips the
		// later steps and marks the data set failed, but still sends what=0, so the handler always
		// gets one result message.
		while(isInterrupted() == false)
		{
			//Map 인증 처리 - 서버에서 응답을 받아서 저장하고 사용 가능한 지도를 설정한다.
			if(mapAuthorization(appID, apiKey, authType, mHandler) == false)
			{
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}
			//공용정보를 가져와서 메모리에 저장한다.
			if(getMapBaseResource(initializeDataSet) == false)
			{
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}
			//타일이미지 리소스 정보를 가져와서 메모리에 저장 한다. 
			if(getTileResourceInfo(initializeDataSet) == false)
			{
				interrupt();
				initializeDataSet.failInitialize();
				sendInitializeResult();
				break;
			}
			sendInitializeResult();
			interrupt();
		}
	}
	
	/**
	 * init 결과를 핸들러에 보낸다.
	 */
	private void sendInitializeResult()
	{
		mHandler.sendMessage(mHandler.obtainMessage(0, initializeDataSet));
	}

	/**
	 * Thread가 관리하는 작업중 기본맵타일 리소스 정보만 관리 처리 한다.
	 */
	private boolean getTileResourceInfo(InitializeDataSet initializeDataSet)
	{
		if(isInterrupted())
			return false;
		
		//중국어 기본타일맵 resource 정보가 set 된다.
		if(parseBaseMapTileResource_yun(0, initializeDataSet) == false)
			return false;
		//중국어-한국어 기본타일맵 resource 정보가 set 된다.
		if(parseBaseMapTileResource_yun(1, initializeDataSet) == false)
			return false;
		//일본어 기본타일맵 resource 정보가 set 된다.
		if(parseBaseMapTileResource_yun(2, initializeDataSet) == false)
			return false;
		
		return true;
	}
	
	/**
	 * baseXML 파싱작업을 통해 정적 리소스정보를 가져와서 메모리에 저장 한다. 
	 * @param MapType
	 * @param initialDataSet
	 * @return
	 */
	private boolean parseBaseMapTileResource(int MapType, InitializeDataSet initialDataSet)
	{
		TileMapResourceParser xmlParser = new TileMapResourceParser(MapType);
		TileMapResourceInfo tileResourceInfo = xmlParser.getXMLData();
		if(tileResourceInfo == null)//파서 수행결과가 null이면 문제가 있는 것으로 간주한다.
			return false;
		
		initializeDataSet.setBaseTileResourceInfo(MapType, tileResourceInfo);
		return true;
	}
	
	/**
	 * 정적 리소스정보를 가져와서 메모리에 저장 한다. 
	 * @param MapType
	 * @param initialDataSet
	 * @return
	 */
	private boolean parseBaseMapTileResource_yun(int MapType, InitializeDataSet initialDataSet)
	{
		TileMapResourceParser xmlParser = new TileMapResourceParser(MapType);
		TileMapResourceInfo tileResourceInfo = xmlParser.getXMLData_yun(MapType);
		// The parser result is stored even when it is null, and this method always reports
		// success.
		initializeDataSet.setBaseTileResourceInfo(MapType, tileResourceInfo);
		return true;
	}
	
	/**
	 * 아이콘정보 등 기본 리소스 정보를 가져와서 메모리에 저장 한다. 
	 * @param initializeDataSet
	 * @return
	 */
	private boolean getMapBaseResource(InitializeDataSet initializeDataSet)
	{
		if(isInterrupted())
			return false;
		CommonUtils commonUtils = new CommonUtils();
		// The CommonUtils is stored before the read, so the data set holds it even when the read
		// fails.
		initializeDataSet.setCommonData(commonUtils); 
		
		boolean isSuccessRead = commonUtils.getBaseResource(context);
		
		if(isSuccessRead == false)
			return false;

		return true;
	}
	
	/**
	 * Authorization 클래스를 이용해서 사용 가능한 유효 지도서비스정보 및 유효 서비스정보를 저장 한다. 
	 * @param appID
	 * @param userKey
	 * @param authType
	 * @param mHandler
	 * @return
	 */
	private boolean mapAuthorization(String appID, String userKey, String authType, Handler mHandler)
	{
		int result = -1;
		int result_jp = -1;
		Authorization authorizer = Authorization.getInstance();

		if(isInterrupted())
			return false;
		
		// Makes up to two attempts. Only a -1 from either call causes a retry; any other outcome
		// returns on the first pass. After a second -1, a what=1 message carrying the error text
		// is sent.
		for(int i=0; i<2; i++)
		{
			if(authType.equals("auth_common"))
			{
				result = authorizer.getMapAuthorization(appID, userKey, "chg");
				result_jp = authorizer.getMapAuthorization(appID, userKey, "jp");
			}
			else
			{
				result = authorizer.getMapAuthorization(userKey);
			}
			
			if(result ==-1||result_jp ==-1)
			{
				//2번시도후 실패하면 실패로 처리 한다.
				if(i==1)
				{
					mHandler.sendMessage(mHandler.obtainMessage(1, authorizer.getErrorMessage(result)));
					return false;
				}
				continue;//-1이 리턴될 경우에 한하여 다시 시도한다.
			}
			else
			{
				//인증결과를 초기화 한다.
				if(result == 0)
					initializeDataSet.setMapAllow(0, true);
				else
					initializeDataSet.setMapAllow(0, false);
				
				if(result_jp == 0)
					initializeDataSet.setMapAllow(2, true);
				else
					initializeDataSet.setMapAllow(2, false);
			}

			// A result of 0 means the map is allowed. Succeeds when either the Chinese or the
			// Japanese map is allowed; otherwise sends what=1 with the error text for result.
			if(initializeDataSet.getMapAllow(0) || initializeDataSet.getMapAllow(2))
			{
				return true;
			}
			else
			{
				mHandler.sendMessage(mHandler.obtainMessage(1, authorizer.getErrorMessage(result)));
				return false;
			}
		}
		
		return false;
	}
}
