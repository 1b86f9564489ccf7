package tpmap.android.network.coordconvert;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;

/**
 * 좌표계 이름(EPSG 코드, proj 파라미터, UTMK)으로 CoordConversion을 만든다.
 */
public class CoordConversionFactory {
	private static final CRSFactory crsFactory = new CRSFactory();

	/**
	 * @throws RuntimeException 알 수 없는 좌표계 이름
	 */
	public static CoordConversion createCoordConversion(String from, String to) {
		return new CoordConversion(new CoordinateTransformFactory()
				.createTransform(createCRS(from), createCRS(to)));
	}

	private static CoordinateReferenceSystem createCRS(String name) {
		if (name.equals("UTMK"))
			name = "EPSG:5179";		// Korea 2000 통합좌표계
		else if (name.equals("EPSG:61626405"))
			name = "EPSG:4162";		// Korean 1985 경위도
		if (name.startsWith("+"))
			return crsFactory.createFromParameters(null, name);
		return crsFactory.createFromName(name);
	}
}
