/*
 * Holds one account's connection settings, presence and credential fields as a Serializable bean.
 * createDefault fills in host, port and SSL defaults for each type. toContentValues turns the bean
 * into a column map for database storage, and equals and hashCode identify an account by host, id,
 * login and password. The host, resource, service name, login, password and presence-text getters
 * turn null fields into empty strings, while getToken, getName, getAvatar and getAccountType
 * return fields as stored.
 */
package net.melvono.fusiontel.service.xmpp;

import android.content.ContentValues;

import java.io.Serializable;

public class XmppAccount implements Serializable {
	private long id;
	private String host;
	private int port;
	private String resource;
	private String serviceName;
	private String login;
	private String password;
	private boolean enabled;
	private int presence;
	private String presenceText;
	/**
	 * Must be set before toContentValues is called, because that method stores the type's ordinal
	 * and would throw NullPointerException on a null type.
	 */
	private AccountType accountType;
	private String token;
	private long expirationTime;
	private byte[] avatar;
	private String name;
	private boolean sslEnabled;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHost() {
		return host != null ? host : "";
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getResource() {
		return resource != null ? resource : "";
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getServiceName() {
		return serviceName != null ? serviceName : "";
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getLogin() {
		return login != null ? login : "";
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password != null ? password : "";
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPresence() {
		return presence;
	}

	public void setPresence(int presence) {
		this.presence = presence;
	}

	public String getPresenceText() {
		return presenceText != null ? presenceText : "";
	}

	public void setPresenceText(String presenceText) {
		this.presenceText = presenceText;
	}

	public String getJid() {
		return login != null && login.contains("@") ? login : String.format("%s@%s", login, host);
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	@Override
	public String toString() {
		// The resource and service-name parts appear only when non-empty, so login "bob", host
		// "h", port 5222, resource "r" and no service name give "bob@h:5222/r".
		String resourcePart = !getResource().equals("") ? "/" + getResource() : "";
		String serviceNamePart = !getServiceName().equals("") ? " sn:" + getServiceName() : "";
		return String.format("%s@%s:%s%s%s", getLogin(), getHost(), port, resourcePart, serviceNamePart);
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over host, id, login and password, the fields equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getHost() == null) ? 0 : getHost().hashCode());
		// Folds the 64-bit id into an int by XOR-ing its high and low halves, the same scheme
		// Long.hashCode uses.
		result = prime * result + (int) (getId() ^ (getId() >>> 32));
		result = prime * result + ((getLogin() == null) ? 0 : getLogin().hashCode());
		result = prime * result + ((getPassword() == null) ? 0 : getPassword().hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (this.getClass() != obj.getClass()) {
			result = false;
		} else {
			XmppAccount other = (XmppAccount) obj;
			// Compares fields in the order host, id, login, password; the first mismatch makes the
			// result false.
			if (getHost() == null) {
				if (other.getHost() != null)
					return false;
			} else if (!getHost().equals(other.getHost()))
				return false;

			if (getId() != other.getId()) {
				result = false;
			} else {
				if (getLogin() == null) {
					if (other.getLogin() != null)
						return false;
				} else if (!getLogin().equals(other.getLogin()))
					return false;

				if (getPassword() == null) {
					if (other.getPassword() != null)
						result = false;
				} else if (!getPassword().equals(other.getPassword()))
					result = false;
			}
		}

		return result;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// The account type is stored as its enum ordinal, so reordering the AccountType constants
		// would change what existing stored values mean.
		cv.put("account_type", getAccountType().ordinal());
		cv.put("login", getLogin());
		cv.put("passwd", getPassword());
		cv.put("host", getHost());
		cv.put("port", getPort());
		cv.put("presence", getPresence());
		cv.put("presence_text", getPresenceText());
		cv.put("service_name", getServiceName());
		cv.put("token", getToken());
		cv.put("expiration_time", getExpirationTime());
		cv.put("avatar", getAvatar());
		cv.put("name", getName());
		// The boolean is stored as the integer 1 or 0.
		cv.put("ssl_enabled", isSslEnabled() ? 1 : 0);

		return cv;
	}

	/**
	 * Builds a new account with defaults for each type. GOOGLE gets SSL on; FACEBOOK and
	 * PREDEFINED each get a fixed host. Any other type leaves the host null, which getHost reports
	 * as "". Every type gets port 5222, presence 2, an empty service name and a fixed resource.
	 */
	public static XmppAccount createDefault(AccountType accountType) {
		String host = null;
		boolean sslEnabled = false;

		switch (accountType) {
		case GOOGLE:
			host = "gmail.com";
			sslEnabled = true;
			break;

		case FACEBOOK:
			host = "facebook.com";
			break;

		case PREDEFINED:
			host = "xmpp.provider.example";
			break;

		default:
			break;
		}

		XmppAccount xmppAccount = new XmppAccount();
		// Presence 2 is one of the values that XmppPresence.getPresenceIcon maps to the online
		// icon.
		xmppAccount.setPresence(2);
		xmppAccount.setAccountType(accountType);
		xmppAccount.setHost(host);
		xmppAccount.setPort(5222);
		xmppAccount.setServiceName("");
		xmppAccount.setSslEnabled(sslEnabled);
		xmppAccount.setResource("vippie");
		return xmppAccount;
	}
}
