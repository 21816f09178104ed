package com.obrorix;

public class WebServiceResponse {
	// 0 when no answer came
	public int responseStatusCode;
	public String responseString = "";
}
