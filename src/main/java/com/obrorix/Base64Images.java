/*
 * Turns an embedded Base64 image string into an Android Bitmap sized for the current screen.
 * decodeBase64 decodes the text to bytes and has BitmapFactory build a bitmap from them. It then
 * passes that bitmap to resizedBitmap, which reads the display metrics through the context held in
 * CommercialBreakSDKUtils.m_context and scales both axes by half the screen's scaledDensity. That
 * context has to be set before any decode, because the scale factor comes from it.
 */
package com.obrorix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.DisplayMetrics;

public class Base64Images 
{
	/**
	 * Base64 text of an image, kept as a package-visible constant so callers can hand it straight
	 * to decodeBase64 without loading a resource file.
	 */
	static final String perkClose =	"iVBORw0KGgoAAAANSUhEUgAAAFEAAABRCAYAAACqj0o2AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkYyQ0RCRjk0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkYyQ0RCRkE0QjNDMTFFNTk2M0Q5OTg4MDBBMDNFMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RjJDREJGNzRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RjJDREJGODRCM0MxMUU1OTYzRDk5ODgwMEEwM0UxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Po2p71wAAAm/SURBVHja3F0JtE1VGN4OPYpQmfVIVPTM9B5NrDSIJjxW0axRpGhetValrNCc5kFUGmRYyZOKKMkzjxlShlQk6UleXob+r/ff1XX8e59zzz3Dvfdf61ues/e7e9//7P/f/7T3K7Nn7z4VMeUw2hJqEWryv9mEcnH99hN+IfxE2MpYSlhOWEUojuoLlImAic0InQinEE4j1PfhM7cRZhEW879fZyITaxAuJVxGaBfCeCsI4whvEdanOxPbE/oTLiEcEYGkHSB8THiJUJBuTOxAGEDooVKHZhKeI0xIdSbWITzBopsI/cD6bDNhHW8Uuxn/8AZzOKEioSHhRN54mvKmlAhhRd5FWJmKTBxIeJS/qBNtIkwjzCAsI3ybxLiNmJEdCZ0JjV3+3jDCPanCxOqswM9zoZ+mEEYRJvL/g6BzCFcTLnbxQpcQLk92VSbLxHMJHxCqGPr8TXiGlfuGEHUgXm5fwm1se5oI/d6Igon3sfiaaDjhWTaQo6IjCf0IDziszFcJN4TJxBGEOxx2wv5+Km8fqDZhJKG7oc94Qn4YTHyH0NvQjrf+okpdyme9XEnTPoc9qcCYaGLgGjZtlqjUJ5hiY9j9lKgwEc/KSlCEdQycSmiVJgwE/Uw4m/Capj2PMMlvJt5j0IGjCV2ijKIkQdcT7te0wUR60y9xhhH7habtdcJ1Kv0JjByiabuZzTPPTETQ4E/NioVOuUplDt1NeEzTBjfzO6/iXKDpMz3DGBhzA3VWBdzTMl6Y2I+jMXbawJ5KJlI/XiB2OpZtzITEuTKhyMvSzgDKIvzGno6dEJVf4XYljjG8qUxmIKjEEEwZ51acW/H2bqdFKe6J+EnfEN4TniPM1suNOH+qSsNJdkIQdLOHCSHCU1clFzP0Sk0IOwhbPP5+Eas2+57QwLQSm2kY+JRHBl6oSqPWK1mX5IbEvOocBMGLW8/BEC80SHh2HKGnaSWOE6IY6FCVsMvDF/nV9uwA+6TzAmQgMosLWHLiqanyFlVCrruW7Rmi8S2klYjd6BLNKtzlYfB6kjXAzn2LgBh4NGGhwMCYPvNCg4VnzeM/L56J16iDKw5iNNzj4Kv5LUo0m518v0W4kG06XWTGC40l7BSe36FjouSZbPM4+F+qNHG0V2hDLG8ui5gfVIVXYCNNexePOj1GUuqgV8yLseIM6JZCxyeS/HLQHe0N7YWacRMV4UUaEQYhkj01yTGeFp5B/V0Uz0TJLtzuw+CKlXwur0wpwPFVEqIdE+HjNe3dVGlmMVnaqFEHHeKZKK2G8T7qq/mEM3mn90u0nUQY5tUkH7/DWBMTyxLOEjpM81nxL+KXVaJpn6vch+SrO4hwV1Vag+O3F2On1oSaFotCLaHD8gBMEBjcp2pMpoq8a+e6YOBCgwhDTxUENHdp3rkWc9NOPwYYaFjIor1faCvLuifHQYSzDSI8OaB5F7MXZKczLM2bnxOwW7aYDe4Sw67dPgVE2E7rhGf1LY0obw3Bv4V4nKHZbGKifXLc5mMS4XwVYP2hzWSz03868RihYW1IgYJ5vOKk4iaLGYcax1mGFdjNZ0vCRJLvXa2cxk0KM2w1n3dtMLS8ra0C4UPD73YNaQXGSIr2V8bbrqNx2cKkZWxzlSTwO/khMxC0W5CaI8HELKHzHhU+YTNp5UIfF7FPPj6CORYLL7qcpdFHJSoaghrp49BnaACOgFvaJ22ElpLzqYdFNEmE4h926IMawiYRza8sI54OWJpVVz6CCcIOXMIejYkacr/cCOZYXlhg+8BEKXBaIeTJHcW+cwOX/bPY7Gke8jyPUIfmpXbhgVQKfFLIK3CpwZB+UJUm06UXjRXZNsS5VhWe7bQ0E2wSIgNNvjDKVR5iEZd87TK8gvNCmu8JwrMdOiZWD1GEsw124Gf8M4IhKAH+U6PsIdrNQpizlGDbaik5fZkXAgNNItxVsAPnKn2qoTx/XsuA5y3Nd6PFkRE7IedSL0ARnufgCxcYfNdcTdACov0loU1A88Zm1lF4PgdMRIXCH0JjToAi3Mggwk4hffjapys5QIrkEcJ4TQOYOyJK1aQgCpiIE09STd7ZKSDCOjKlErJ4nFY+z1/6PJyY2BSzeaSq/54pIsLKQbSlzcZi0fbTIO8lPPtcxRmOUmo024X34IZqqOCycvM5+iNFnSpxUKONT9+hs6QP45mILymFvm/3QYRNdqAfIf3FDtZEoQ+i3U94hsqOicrmwrwtdOyehAuYxXbesT6KsEm08wx2JArXj07i828UnkF6iu1MfF4dGhZD+60eB25sECW/E+uKda4ui1hVeS/Wx9E1KQ81Ip5JMfqN35idHlDeQmPbNc+7q+CycksMor3B42dKpwa+j3dS7BGJIRoFPcjD4Ahs3BLvqKvS+seJKlhawIyMZ9qzbBYlSucrua5x2EFWvlCzvUhQxP+wTvFS7JnD4oA8yjYVHsEVPIclbK7Hz9gkbIrb7Ua3dHrgTuEZxHlcEkp/esgMBO1hteGVgcM1VsUhkXfdYaCZSj5NhTqXySrzCaFAKW2MI7513TIRHaXKUuzelT2KdTrRRk0ABrv/V5J7pNsUhmoiJZ9kOAPf1DBwgsRA00qM0SrN7oQa5r4ZyEB4aE8Kz3ez6ycWNTgd1dVFcq5V+hPr6Ur5GgYq9pu1VSFOTIRYX6lpG5JBjOxjsD4e0YmxW3GO0ctKf/HOvUp/Yj0dCCGu9zVtOOfodH1XQle6jFf6i3lesHkn6ULwxHTHTFBu3UK5uNMs0XtxUHipu3ingEV/e5ow8BVVehuJzsTJUS6r46wEB0ZuQ3dfaxfezTulOPPgV68wMBDBhdYqgfJCy8MkTlf62zCRBkDIfLQ69JxwKtDj7AbqknAI8CJ893siH2p5nEwPZb4qD2KNSPlNynCLR4jUnd24wYY+U3gFFiX64VYSE+vLTFKGVYnrDtZw3ygqzRB6K+RN0VQaAzPmAq+D+HGTJ8Jm7yrnIihUn+HCtjEqmINGMUJK9gpGQ4e+2AR7symjomQiqCxb+25TCbNZr85jJV+UxNhY4c1Yl13IG5wbFYIXOtAPa8Lv243zmJmJpFpRfYEc8XpmKA6bI5BazD4rsmo45YCEGc63IIOI9CtqExvwWLUTGG81+8i+BVKCumcbB9AHqORTlajO2M+6OytJHQ7bbyTv0L5S0De+4+Zg3GrXIcKdGTmXUWxc7w1igLD+9gD+WAMuaENkPDuE8f5gkwVm2IygBwv7r2BAHJG0b8e6rL2PduQyjrZgs/pIyZVuGcFEO9Vj76ED/1yL7UtsIFXVwbejYKJIu+7iHXWL+v9aATBwbVRf4l8BBgAhqlKmqC0lpQAAAABJRU5ErkJggg==";
	
	
	/**
	 * Full pipeline from Base64 text to a density-scaled bitmap: decode the text, build the image,
	 * then resize it.
	 */
	static Bitmap decodeBase64(String input) 
	{
	    // Flag 0 is Base64.DEFAULT, so the standard alphabet is used and line breaks in the input
	    // are tolerated; text with bad padding makes decode throw IllegalArgumentException.
	    byte[] decodedByte = Base64.decode(input, 0);
	    // decodeByteArray returns null when the bytes do not form an image format the platform can
	    // decode.
	    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	    return resizedBitmap(bitmap);
	}

	/**
	 * Scales by half the scaledDensity on each axis, so the output is drawn at the same size on
	 * screens of different density.
	 */
	static Bitmap resizedBitmap(Bitmap bitmapOrg) 
	{
		// Starts as null so that it stays null if reading the metrics fails below.
		DisplayMetrics display = null;
		try
		{
			// Any exception here, for example while m_context has not been assigned yet, is
			// swallowed and leaves display unchanged.
			display = CommercialBreakSDKUtils.m_context.getResources().getDisplayMetrics();
		}
		catch(Exception e){}
        
        int width  = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight(); 

		// scaledDensity is the screen density factor multiplied by the user's font-size
		// preference, so a larger system font setting also enlarges the image.
		float scaleWidth = display.scaledDensity;
		float scaleHeight = display.scaledDensity;

        Matrix matrix = new Matrix();
        // Halving the density gives the factor. With scaledDensity 3.0 the factor is 1.5, so a
        // 100x100 source becomes 150x150; with 2.0 the image keeps its size.
        matrix.postScale(scaleWidth/2, scaleHeight/2);
        
        // With filter set to true, the scaled pixels are bilinearly filtered. The output
        // dimensions are the source dimensions multiplied by the matrix scale.
        Bitmap resizedBitmap =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap; 
    }
}
