/*
 * Asks a remote service whether a map key is authorized and turns its answer into an int code.
 * Each getMapAuthorization overload builds a GET URL and opens it through
 * CommonUtils.getInputStream. It reads the reply as EUC-KR XML with a pull parser and takes the
 * code attribute of the Result element. getErrorMessage then maps a code to a user message. The
 * instance comes from getInstance, which creates it on the first call and keeps it in a static
 * field.
 */
package tpmap.android.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tpmap.android.utils.Base64Encoder;
import tpmap.android.utils.CommonUtils;
import tpmap.android.utils.MapLog;

/**
 * 지도 인증을 요청하고 결과 코드를 반환하는 클래스이다.
 */
public class Authorization {
	/**
	 * These codes are compared against the number the server puts in the Result code attribute; -1
	 * is also what a request returns when it ran but no code was read.
	 */
	public static final int RESULT_CODE_SUCCESS	= 0;			// 지도 인증
	public static final int RESULT_CODE_NETWORK_FAIL = -1;
	public static final int RESULT_CODE_USERKEY_NOT_FOUND = 1;
	public static final int RESULT_CODE_AUTHORIZATION_FAIL = 2;
	public static final int RESULT_CODE_UNKNOWN_ERROR = 3;

	/**
	 * getErrorMessage pairs these messages with the codes above; the success code has no message.
	 */
	public final String RESULT_MESSAGE_NETWORK_FAIL	= "네트워크 상태가 좋지 않습니다. 잠시후 다시 시도해 주세요";
	public final String RESULT_MESSAGE_USERKEY_NOT_FOUND = "UserKey를 입력해 주세요";
	public final String RESULT_MESSAGE_AUTHORIZATION_FAIL = "인증에 실패하였습니다. UserKey를 확인해 주세요";
	public final String RESULT_MESSAGE_UNKNOWN_ERROR = "알수 없는 오류가 발생하였습니다. 잠시후 다시 시도해 주세요";

	private static Authorization instance;
	public static Authorization getInstance()
	{
		if (instance == null) instance = new Authorization();
		return instance;
	}

	/**
	 * 맵 인증
	 * appID, userKey를 입력받아 지도 인증의 결과를 return하는 함수이다.
	 * @param appID
	 * @param userKey
	 * @return 인증 결과 코드
	 */
	public int getMapAuthorization(String appID, String userKey)
	{
		// Stays -1 unless a Result code is parsed, so a network error, a parse error and a reply
		// without a Result element all report a network failure.
		int ret = RESULT_CODE_NETWORK_FAIL;
		String resultCode = null;

		// Authorize URL
		String urlKey = new StringBuilder(String.valueOf(appID)).append(":").append(userKey).toString();
		String authorizeKey = Base64Encoder.toEncode(urlKey.getBytes());
		StringBuilder authorizeUrl = new StringBuilder("http://auth-service.example/tpLangAuth/app/auth.xml");
		authorizeUrl.append("?").append("userKey=").append(authorizeKey).append("&").append("osType=").append("2");

		HttpURLConnection conn = null;
		try
		{
			conn = CommonUtils.getInputStream(authorizeUrl.toString());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();

			// The charset is fixed to EUC-KR whatever the response headers say.
			xmlParser.setInput(new BufferedInputStream(conn.getInputStream()), "euc-kr");

			int event = xmlParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					// If several Result elements appear, each one overwrites resultCode, so the
					// last one wins. A Result without a code attribute sets resultCode back to
					// null.
					case XmlPullParser.START_TAG:
						if(xmlParser.getName().equalsIgnoreCase("Result"))
							resultCode = xmlParser.getAttributeValue(null, "code");
						break;

					default:
						break;
				}

				event = xmlParser.next();
			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally
		{
			// Disconnects on both the success and the exception path whenever a connection was
			// opened.
			if(conn != null) conn.disconnect();
		}

		if(resultCode != null)
		{
			// Runs outside the try, so a non-numeric code throws NumberFormatException to the
			// caller instead of returning a code.
			ret = Integer.parseInt(resultCode);
		}

		Log.d("hts", "resultCode : "+ret);

		return ret;
	}
	

	/**
	 * 맵 인증
	 * userKey를 받아서 인증 여부를 반환한다.
	 * @param userKey
	 * @return 인증 결과 코드
	 */
	public int getMapAuthorization(String userKey)
	{
		// Unlike the first overload, the key goes into the URL as given, without Base64Encoder,
		// and -1 is written as a literal rather than the named constant.
		String resultCode = null;
		int ret = -1;
		
		// Authorize URL
		StringBuilder authorizeUrl = new StringBuilder("http://map-tiles.example/TileResource/Auth.jsp");
		authorizeUrl.append("?").append("userKey=").append(userKey).append("&").append("osType=").append("2");

		HttpURLConnection conn = null;
		try
		{
			conn = CommonUtils.getInputStream(authorizeUrl.toString());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();

			xmlParser.setInput(new BufferedInputStream(conn.getInputStream()), "euc-kr");

			int event = xmlParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_TAG:
						if(xmlParser.getName().equalsIgnoreCase("Result"))
							resultCode = xmlParser.getAttributeValue(null, "code");
						break;

					default:
						break;
				}

				event = xmlParser.next();
			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally
		{
			if(conn != null) conn.disconnect();
		}

		if(resultCode != null)
		{
			ret = Integer.parseInt(resultCode);
		}
		
		return ret;
	}
	
	public int getMapAuthorization(String clientId, String token, String lang){
		int ret = RESULT_CODE_NETWORK_FAIL;
		
		String resultCode = null;
		
		// Authorize URL
		StringBuilder authorizeUrl = new StringBuilder("http://auth-service.example/tpLangAuth/app/auth.xml");
		// Only the lang values chg and jp reach the network. Any other value returns the
		// authorization-failure code 2 at once, and a null lang throws NullPointerException here.
		if(lang.equals("chg") || lang.equals("jp")){
			authorizeUrl.append("?").append("clientId=").append(clientId).append("&").append("lang=").append(lang).
					append("&").append("token=").append(token);
		}else
			return RESULT_CODE_AUTHORIZATION_FAIL;

		HttpURLConnection conn = null;
		try
		{
			conn = CommonUtils.getInputStream(authorizeUrl.toString());

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();

			xmlParser.setInput(new BufferedInputStream(conn.getInputStream()), "euc-kr");

			int event = xmlParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_TAG:
						if(xmlParser.getName().equalsIgnoreCase("Result"))
							resultCode = xmlParser.getAttributeValue(null, "code");
						break;

					default:
						break;
				}

				event = xmlParser.next();
			}

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally
		{
			if(conn != null) conn.disconnect();
		}

		if(resultCode != null)
		{
			ret = Integer.parseInt(resultCode);
		}

		MapLog.d("sdk", "Lang:"+lang+" resultCode : "+ret);

		return ret;
	}

	/**
	 * 결과코드에 따른 메시지 반환
	 * @param resultCode
	 * @return String  결과코드에 따른 메시지
	 */
	public String getErrorMessage(int resultCode)
	{
		// Returns null for any code without a message, including RESULT_CODE_SUCCESS and any other
		// number the server may send.
		String ret = null;
		switch(resultCode)
		{
			case RESULT_CODE_NETWORK_FAIL:
				ret = RESULT_MESSAGE_NETWORK_FAIL;
				break;
				
			case RESULT_CODE_USERKEY_NOT_FOUND:
				ret = RESULT_MESSAGE_USERKEY_NOT_FOUND;
				break;
				
			case RESULT_CODE_AUTHORIZATION_FAIL:
				ret = RESULT_MESSAGE_AUTHORIZATION_FAIL;
				break;
				
			case RESULT_CODE_UNKNOWN_ERROR:
				ret = RESULT_MESSAGE_UNKNOWN_ERROR;
				break;

			default :
				break;
		}
		
		return ret;
	}
	
}
