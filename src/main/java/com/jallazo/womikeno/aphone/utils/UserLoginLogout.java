/*
 * Signs users in, signs them up and signs them out against a web service, and tells the Unity side
 * the outcome. The email entry methods first check input on the UI thread and copy the credentials
 * into static fields. They then start one of three AsyncTasks: doInBackground builds a
 * form-encoded body and posts it through WebService, and onPostExecute parses the JSON reply. On
 * success the tokens go to static fields and to Utils' shared-preference editor, profile sync and
 * device assignment tasks start, and Unity receives "LoginSuccessful" with "success". Every path
 * uses the static mContext set by the constructor, so an instance must exist before any call,
 * including a call to the static logoutClearAllSP.
 */
package com.jallazo.womikeno.aphone.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.jallazo.womikeno.aphone.UnityPlayerActivity;
import com.jallazo.womikeno.aphone.async.AssignUserDevice;
import com.jallazo.womikeno.aphone.async.SyncUserProfile;
import com.jallazo.womikeno.aphone.async.UnAssignUserDevice;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends Activity, it is used as a plain helper built with new, and every dialog and
 * toast goes through the passed-in mContext rather than through this object.
 */
public class UserLoginLogout extends Activity {	

	/**
	 * Each constructor call overwrites this shared value, so a task still running from an earlier
	 * instance shows its dialogs on the newest context. The email paths and logout cast it to
	 * Activity, so there it must be an Activity.
	 */
	public static Context mContext;
	public static String deviceId;	
	/**
	 * Written by the entry methods before a task starts, then read on the background thread to
	 * build the request body. On success the email is also saved as prefEmailId.
	 */
	public static String _dialogEmail, _dialogPassword;

	/**
	 * Filled only in the success branches, and read only to copy the same values into preferences.
	 */
	private static String loginAccessToken, loginUserId;
	private static String refreshToken;
	/**
	 * Set by LoginUserWithFBData just before facebookRegister starts; the task's doInBackground
	 * reads them from there.
	 */
	private static String FB_accessToken = "";
	private static String FB_userID = "";
	private static String FB_emailID = "";
	
	/**
	 * A single field shared by all three tasks; each new spinner replaces it, and later dismiss
	 * calls close whichever one was created last.
	 */
	ProgressDialog pdia;
	WebService webservice;
		
	
	// Constructor
	public UserLoginLogout(Context context) {
		// Also makes the WebService that every task's doInBackground posts through.
		mContext = context ;	
		webservice = new WebService();
	}
	
	/*
	 * Function to get the form field values for login with FB data (email, username and id) 
	 */
	public void LoginUserWithFBData(String accessToken, String userID, String userEmail) {
		// facebookRegister has no onPreExecute, so its spinner is shown here. Because it cannot be
		// cancelled, it stays up until onPostExecute dismisses it.
		ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
		pdia = new ProgressDialog(newContext);
        pdia.setMessage("Please wait...");
        pdia.setCanceledOnTouchOutside(false);
        pdia.setCancelable(false);
        pdia.show();
        // Stored before execute because the background thread reads these statics instead of
        // taking parameters.
        FB_accessToken = accessToken;
        FB_userID = userID;
        FB_emailID = userEmail;
        new facebookRegister().execute();
		
	}
	
	/**
	 * This Asynchronous Class Handles the Process for Register User
	 * With FB Data from Service( WEB ) and Save data to Preferences
	 *
	 */
	private class facebookRegister extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... urls) {	
			String response = null;		
			try {
				// Builds a body like
				// type=facebook&client_id=…&fb_user_id=<id>&access_token=<token>&device_type=…&device_id=<stored
				// id>. These values are appended as given, with no URL-encoding, and device_id
				// comes out empty if the "device_id" preference was never written.
				StringBuffer getparams = new StringBuffer();
				getparams.append("type="); getparams.append("facebook");
				getparams.append("&client_id="); getparams.append("YOUR_CLIENT_ID");
				getparams.append("&client_secret="); getparams.append("YOUR_CLIENT_SECRET");
				getparams.append("&fb_user_id="); getparams.append(FB_userID);
				getparams.append("&access_token="); getparams.append(FB_accessToken);
				getparams.append("&device_type="); getparams.append(AppConstants.DEVICE_TYPE);
				getparams.append("&device_id="); getparams.append(Utils.sharedPreferences.getString("device_id", ""));
				response = webservice.postAPIResponse(mContext, AppConstants.REGISTER_URL, getparams.toString(), true);
					
			} catch (Exception e) {
				// Any failure here leaves the response null, which onPostExecute treats as nothing
				// to do.
				e.printStackTrace();
			}
			return response;
		}	
		
		@Override
		protected void onPostExecute(String result) {			
			// The spinner is closed before anything else. With a null result nothing further runs:
			// no Unity message and no event log.
			pdia.dismiss();
			if(null != result) {
				try {
					JSONObject jObject = new JSONObject(result);
					// Grouping is (has status and status is error or fail) or has error. So
					// {"status":"fail"} fails, {"status":"ok","error":"x"} also fails, and
					// {"status":"ok"} goes to the success branch.
					if (jObject.has("status") && (jObject.getString("status").equalsIgnoreCase("error") || jObject.getString("status").equalsIgnoreCase("fail")) || jObject.has("error")) {
						// The error dialog appears only when "message" is present, but the Unity
						// "fail" message and the failure log are sent either way.
						if (jObject.has("message")) {							
							ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo);
							AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
							alertDialog.setTitle("Error!");
							alertDialog.setMessage(jObject.getString("message"));
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();									
								}										
							});
							alertDialog.show();
						}
						UnityPlayerActivity.UnitySendMessage("LoginSuccessful", "fail");
						
						Utils.LogEvents("Failed Login");
					}
					else {
						// A missing access_token, user_id or refresh_token makes getString throw,
						// as does a non-numeric expires_in in parseLong. The catch below only
						// prints the trace, so Unity gets no message in that case.
						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;						
						// loginCheck is put twice in this batch; the later put of "facebook" is
						// the value commit stores.
						Utils.editor.putString("loginCheck", "usingFacebook");
						Utils.editor.putString("prefEmailId", FB_emailID);
						Utils.editor.putString("prefUserId", loginUserId);
						// The expiry and the save time go under prefExpires_in and
						// prefSystemMills, the same key spellings that logoutClearAllSP resets.
						Utils.editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
						Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						Utils.editor.putString("loginCheck", "facebook");
						// Committed before the next lines read prefAccess_token back, so
						// SyncUserProfile receives the token just stored.
						Utils.editor.commit();
						
						// Here the context is passed without a cast, unlike the email paths, which
						// cast it to Activity.
						SyncUserProfile syncUserProfile = new SyncUserProfile(mContext);
						syncUserProfile.execute(Utils.sharedPreferences.getString("prefAccess_token", ""));
						new AssignUserDevice(mContext).execute();
						UnityPlayerActivity.UnitySendMessage("LoginSuccessful", "success");
						
						Utils.LogEvents("Facebook Registered");
					}
				}
				catch(Exception e) {
					e.printStackTrace();				
				}
			}
		}
	}
	
	
	// Function for Login via EMAIL and PASSWORD
	public void loginWithEmailPass(final String email, String password) {	
		// Nothing is stored or validated while offline; only a toast is shown.
		if(Utils.isNetworkAvailable(mContext)) {
			_dialogEmail = email;
			_dialogPassword = password;
			
			if (!_dialogEmail.equals("") && !_dialogPassword.equals("")) {			
				// Length is the only password rule: "12345" (5) is rejected and "123456" (6) moves
				// on to the email check.
				if (_dialogPassword.length() < 6) {
					ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
					alertDialog.setTitle("Invalid Input");
					// Setting Dialog Message
					alertDialog.setMessage("The Password is invalid");
					// Setting OK Button
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();									
						}
					});
					alertDialog.show();
				}
				else {
					// Only an email that passes Utils.isEmailValid starts the network request.
					if (Utils.isEmailValid(_dialogEmail)) {
						new emailLogin().execute();				
					}
					else {
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Invalid Input");
						// Setting Dialog Message
						alertDialog.setMessage("Please use a valid Email ID or Password for Log In!");
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();					
							}
						});
						alertDialog.show();			
					}
				}
			}
			else {
				ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
				final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
				alertDialog.setTitle("Invalid Input");
				
				// When both fields are empty, the email message wins, because it is tested first.
				if (_dialogEmail.length() == 0)
					alertDialog.setMessage("Enter Email ID");
				else if (_dialogPassword.length() == 0)
					alertDialog.setMessage("Enter Password");		
										
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();					
					}
				});
				alertDialog.show();
			}			
		}
		else {
			Toast.makeText(mContext, "You don't have active data connection!", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * This Asynchronous Class Handles the Process for Login User
	 * With Email and Password from Service( WEB ) and Save data to Preferences
	 *
	 */	
	private class emailLogin extends AsyncTask<String, Void, String> {
		
		/**
		 * Runs on the UI thread before doInBackground, so the spinner is already showing when the
		 * request goes out.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(newContext);
			pdia.setMessage("Logging you in!");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}
		
		@Override
		protected String doInBackground(String... urls) {	
			String response = null;		
			try {
				StringBuffer getparams = new StringBuffer();
				getparams.append("grant_type="); getparams.append("password");
				getparams.append("&username="); getparams.append(URLEncoder.encode(_dialogEmail));
				getparams.append("&password="); getparams.append(URLEncoder.encode(_dialogPassword));
				getparams.append("&type="); getparams.append("email");
				getparams.append("&client_id="); getparams.append("YOUR_CLIENT_ID");
				getparams.append("&client_secret="); getparams.append("YOUR_CLIENT_SECRET");				
				getparams.append("&device_type="); getparams.append(AppConstants.DEVICE_TYPE);
				getparams.append("&device_id="); getparams.append(Utils.sharedPreferences.getString("device_id", ""));
				// Login goes to REFRESH_TOKEN_URL as a password grant, not to REGISTER_URL. Any
				// exception above is swallowed, so the response stays null.
				response = webservice.postAPIResponse(mContext, AppConstants.REFRESH_TOKEN_URL, getparams.toString(), true);
					
			}
			catch (Exception e) {
				
			}
			return response;
		}	
		
		@Override
		protected void onPostExecute(String result) {		
			// Connectivity is checked again after the request; if it has dropped, the reply is
			// discarded and only a toast is shown.
			if(Utils.isNetworkAvailable(mContext)) {
				try {
					// A request that failed returned no answer
					if (result == null)
						throw new JSONException("No answer");
					JSONObject jObject = new JSONObject(result);
					// Defaults to "", so a reply without "status" falls through to the check for
					// an "error" key.
					String status ="";
					if( jObject.has("status") )
					{
						status = jObject.getString("status");
					}
					// "error" and "fail" count here, as they do for Facebook log-in.
					if( status != null && status.length()>0 && (status.equalsIgnoreCase("error") || status.equalsIgnoreCase("fail")) )
					{
						// If "message" is absent, getString throws. The catch then only closes the
						// spinner: no dialog and no Failed Login event.
						String err_message = jObject.getString("message") ;
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Invalid Access!");
						// Setting Dialog Message
						alertDialog.setMessage(err_message);
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();					
							}
						});
						alertDialog.show();
						
						if (null != pdia)
							pdia.dismiss();
						
						Utils.LogEvents("Failed Login");
					}					
					else if (jObject.has("error")) {
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Invalid Access!");
						// Setting Dialog Message
						alertDialog.setMessage("Username and password do not match!");
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();					
							}
						});
						alertDialog.show();
												
						if (null != pdia)
							pdia.dismiss();
						
						Utils.LogEvents("Failed Login");
					}
					
					else {		
						// Any missing key throws JSONException into the catch below, which closes
						// the spinner but sends nothing to Unity.
						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						String expiresIn = jObject.getString("expires_in");
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;

						Utils.editor.putString("prefEmailId", _dialogEmail);
						Utils.editor.putString("prefUserId", loginUserId);
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						// The expiry and save time are stored under prefExpiresIn and
						// prefSystemMillis, which are not the spellings the Facebook path uses.
						// loginCheck is not written here.
						Utils.editor.putLong("prefExpiresIn", Long.parseLong(expiresIn));
						Utils.editor.putLong("prefSystemMillis", System.currentTimeMillis());						
						// Committed first so the read on the next lines returns this token.
						Utils.editor.commit();
						
						SyncUserProfile syncUserProfile = new SyncUserProfile((Activity) mContext);
						syncUserProfile.execute(Utils.sharedPreferences.getString("prefAccess_token", ""));
						new AssignUserDevice((Activity) mContext).execute();						
						UnityPlayerActivity.UnitySendMessage("LoginSuccessful", "success");
						
						if (null != pdia)
							pdia.dismiss();
						
						Utils.LogEvents("Email Login");
					}
					
				} catch(JSONException e) {
					e.printStackTrace();
					
					if (null != pdia)
						pdia.dismiss();
				}
			}
			else {
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
				if (null != pdia)
					pdia.dismiss();
			}
		}
	}
	
	
	
	// Method to Register User with EMAIL and PASSWORD
	public void RegisterWithEmailPass(String s_email, String s_password) {
		// Mirrors loginWithEmailPass: same offline toast, empty-field checks and six-character
		// rule, with sign-up wording.
		if (Utils.isNetworkAvailable(mContext)) {
			_dialogEmail = s_email;
			_dialogPassword = s_password;
			
			if (!_dialogEmail.equals("") && !_dialogPassword.equals("")) {			
				if (_dialogPassword.length() < 6) {
					ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
					alertDialog.setTitle("Invalid Input");
					// Setting Dialog Message
					alertDialog.setMessage("The Password field must be at least 6 characters in length.");
					// Setting OK Button
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();									
						}
					});
					alertDialog.show();
				}
				else {
					if (Utils.isEmailValid(_dialogEmail)) {
						new EmailRegistration().execute();				
					}
					else {
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Invalid Email ID");
						// Setting Dialog Message
						alertDialog.setMessage("Please use a valid Email ID!");
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();					
							}
						});
						alertDialog.show();			
					}
				}
			}
			else {
				ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
				final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
				alertDialog.setTitle("Invalid Input");
				
				if (_dialogEmail.length() == 0)
					alertDialog.setMessage("Enter Your Email ID");
				else if (_dialogPassword.length() == 0)
					alertDialog.setMessage("Enter a Password");		
										
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();					
					}
				});
				alertDialog.show();
			}
		}
		else {
			Toast.makeText(mContext, "You don't have active data connection!", Toast.LENGTH_SHORT).show();
		}
	}


	
	/**
	 * This Asynchronous Class Handles the Process for EMAIL registration
	 * 
	 */	
	private class EmailRegistration extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared pdia; the handlers in onPostExecute close this one.
			ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(newContext);
			pdia.setMessage("Setting up an account for you!");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String response = null;		
			try {
				StringBuffer getparams = new StringBuffer();
				// The same endpoint as Facebook sign-up, REGISTER_URL; type=email and the
				// email/password fields tell it apart. Both values are URL-encoded.
				getparams.append("type="); getparams.append("email");
				getparams.append("&client_id="); getparams.append("YOUR_CLIENT_ID");
				getparams.append("&client_secret="); getparams.append("YOUR_CLIENT_SECRET");
				getparams.append("&email="); getparams.append(URLEncoder.encode(_dialogEmail));
				getparams.append("&password="); getparams.append(URLEncoder.encode(_dialogPassword));
				getparams.append("&device_type="); getparams.append(AppConstants.DEVICE_TYPE);
				getparams.append("&device_id="); getparams.append(Utils.sharedPreferences.getString("device_id", ""));
								
				response = webservice.postAPIResponse(mContext, AppConstants.REGISTER_URL, getparams.toString(), true);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}	
		
		@Override
		protected void onPostExecute(String result) {
			if(Utils.isNetworkAvailable(mContext)) {
				try {
					// A request that failed returned no answer
					if (result == null)
						throw new JSONException("No answer");
					JSONObject jObject = new JSONObject(result);
					// The error text and the message text are compared as separate exact strings.
					// Each match shows its own dialog, so a reply matching two texts opens two
					// dialogs.
					if (jObject.has("error") && jObject.has("message")) {
						
						String emailValidation = jObject.getString("error");
						if (emailValidation.equals("Email already exists")) {
							ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
							final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
							alertDialog.setTitle("Already Registered");
							// Setting Dialog Message
							alertDialog.setMessage("You are already registered with us. Please Log-in instead or try Forgot Password!");
							// Setting OK Button
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();					
								}
							});
							alertDialog.show();
							
							pdia.dismiss();
						}
						if (emailValidation.equals("Not a valid email address")) {
							ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
							final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
							alertDialog.setTitle("Invalid Email ID");
							// Setting Dialog Message
							alertDialog.setMessage("Please use a valid Email ID for Sign Up!");
							// Setting OK Button
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();					
								}
							});
							alertDialog.show();
							
							pdia.dismiss();
						}
						
						// getString cannot throw here, because this branch requires
						// has("message").
						String message = jObject.getString("message");
						if (message.equals("Emails with + sign are not allowed!")) {
							ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
							final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
							alertDialog.setTitle("Email Not Allowed");
							// Setting Dialog Message
							alertDialog.setMessage("Emails with + sign are not allowed!");
							// Setting OK Button
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();					
								}
							});
							alertDialog.show();
							
							pdia.dismiss();
						}

						// An error that none of the texts above matches closes the spinner too
						if (null != pdia)
							pdia.dismiss();
						Utils.LogEvents("Failed Account Create");
					}
					else if (jObject.has("error")) {
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Error!");
						// Setting Dialog Message
						alertDialog.setMessage("Not able to create account!");
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();					
							}
						});
						alertDialog.show();
												
						if (null != pdia)
							pdia.dismiss();
						
						Utils.LogEvents("Failed Account Create");
					}					
					else {		
						// Storage mirrors emailLogin's success branch, keys included. The spinner
						// then closes and a thank-you dialog follows.
						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						String expiresIn = jObject.getString("expires_in");
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;

						Utils.editor.putString("prefEmailId", _dialogEmail);
						Utils.editor.putString("prefUserId", loginUserId);
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						Utils.editor.putLong("prefExpiresIn", Long.parseLong(expiresIn));
						Utils.editor.putLong("prefSystemMillis", System.currentTimeMillis());
						Utils.editor.commit();
						
						SyncUserProfile syncUserProfile = new SyncUserProfile((Activity) mContext);
						syncUserProfile.execute(Utils.sharedPreferences.getString("prefAccess_token", ""));
						new AssignUserDevice((Activity) mContext).execute();						
						UnityPlayerActivity.UnitySendMessage("LoginSuccessful", "success");
						
						if (null != pdia)
							pdia.dismiss();
						
						ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(newContext).create();
						alertDialog.setTitle("Keno");
						// Setting Dialog Message
						alertDialog.setMessage("Thanks for Signing Up!");
						// Setting OK Button
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
						
						Utils.LogEvents("Email Registered");
					}
				}
				catch(JSONException e) { 
					e.printStackTrace();
					
					if (null != pdia)
						pdia.dismiss();
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Error");
					builder.setMessage("Something is wrong! Please try relaunching the app!");
					final AlertDialog alertDialog = builder.create();
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					
					alertDialog.show();
				}
			}
			else {
				// The reply is dropped unread when connectivity is gone by the time the request
				// returns.
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
				if (null != pdia)
					pdia.dismiss();
			}
		}
	}

	/**
	 * Only asks for confirmation; nothing is sent or cleared unless the user picks Yes.
	 */
	public void logoutUser() {
		final ContextThemeWrapper newContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
		AlertDialog.Builder alert = new AlertDialog.Builder(newContext);

		alert.setTitle("Logout?");
		alert.setMessage("Are you sure you want to logout of Perk?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Passes the stored token and device info. If DEVICE_INFO_PREF is absent,
						// the value from Utils.getDeviceInfo() is passed instead.
						new UnAssignUserDevice((Activity) mContext).execute(Utils.sharedPreferences.getString("prefAccess_token", ""), Utils.sharedPreferences.getString("DEVICE_INFO_PREF", Utils.getDeviceInfo()));
						// Give the device unassignment a moment before clearing the session
						new CountDownTimer(1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								
							}
					
							@Override
							public void onFinish() {
								// Order: clear the stored session, tell Unity to show its login
								// window, then broadcast the finish action to whatever receivers
								// listen for it.
								logoutClearAllSP();
								UnityPlayerActivity.UnitySendMessage("NeedLoginWindowUnity", "");
								((Activity) mContext).sendBroadcast(new Intent("PERKKENO.ACTION_FINISH"));
							}
						}.start();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling leaves the session untouched.
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	/**
	 * Static, but it still depends on mContext having been set by a constructor.
	 */
	public static void logoutClearAllSP() {
		try {
			// Any failure while clearing cookies is ignored, so the preference reset below still
			// runs.
			CookieSyncManager.createInstance(mContext);
			CookieManager.getInstance().removeAllCookie();
		}
		catch(Exception e) {}
		
		// Keys are overwritten with "", "0" or 0L rather than removed, so readers see these values
		// instead of their own defaults.
		Utils.editor.putString("prefEmailId", "");
		Utils.editor.putString("prefUserId", "");
		Utils.editor.putString("prefAccess_token","");
		Utils.editor.putString("prefRefreshAccess_token","");
		Utils.editor.putString("availablePoints", "0");
		Utils.editor.putString("pendingPoints", "0");
		Utils.editor.putString("availableTokens", "0");
		// Resets the Facebook-path spellings prefExpires_in and prefSystemMills.
		Utils.editor.putLong("prefExpires_in", 0L);
		Utils.editor.putLong("prefSystemMills", 0L);
		Utils.editor.putString("referralCode", "");
		Utils.editor.putString("prefFirstName", "");
		Utils.editor.putString("prefLastName", "");
		Utils.editor.putString("loginCheck","");
		Utils.editor.putString("DEVICE_INFO_PREF", "");
		// Also clears the in-memory copy in Utils, not only the DEVICE_INFO_PREF preference.
		Utils._deviceInfo = "";
		// All the resets above are written in a single commit.
		Utils.editor.commit();
	}
	

	
}
