package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * What a sign-in link (st-...?op=..&url=..&email=..) hands the older sign-in screen: the server, the account, an
 * activation code or a password to set, and which of those steps run by themselves.
 */
public class UrlLaunchBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean bIsLogin = true;
	private String url;
	private String email;
	private String password;
	private String activation;
	private String presetPassword;
	private boolean autoLogin;
	private boolean autoActivate;
	private boolean autoSetPassword;

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getActivation() {
		return activation;
	}

	public void setActivation(String activation) {
		this.activation = activation;
	}

	public String getPresetPassword() {
		return presetPassword;
	}

	public void setPresetPassword(String presetPassword) {
		this.presetPassword = presetPassword;
	}

	public boolean getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAutoActivate(boolean autoActivate) {
		this.autoActivate = autoActivate;
	}

	public void setAutoSetPassword(boolean autoSetPassword) {
		this.autoSetPassword = autoSetPassword;
	}
}
