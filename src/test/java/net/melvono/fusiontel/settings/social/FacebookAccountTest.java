/*
 * Runs FacebookLoginHelper end to end against a signed-in Facebook user whose picture URL names a
 * local temp file, so the avatar that is fetched can be compared byte for byte. After login the
 * test reads the stored account back. A presence change with text must then end up both in the
 * feed and on the account's row.
 */
package net.melvono.fusiontel.settings.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.android.Facebook;

import java.io.File;
import java.nio.file.Files;

import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;
import net.melvono.fusiontel.service.xmpp.core.XmppAppCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A Facebook account as the accounts screen adds it: sign-in through the SDK stand-in, the profile
 * read, the account added and logged in to the chat stand-in (chat.facebook.com on the test
 * prosody, user 100001), and a status text posted to the user's feed.
 */
public class FacebookAccountTest extends XmppAppCase {

	@Test
	public void signsInAddsTheAccountAndPostsItsStatus() throws Exception {
		File picture = File.createTempFile("picture", ".png");
		// These bytes are only compared with the stored avatar at the end.
		byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 7 };
		Files.write(picture.toPath(), photo);
		// The token given here is the one the Graph requests accept, and the stored account must
		// keep it.
		Facebook.signInAs("100001", "Dave Stand", picture.toURI().toString(), "fb-token-100001");

		final XmppAccount account = XmppAccount.createDefault(AccountType.FACEBOOK);
		// A bare Activity is enough as the context; the permissions asked for are chat login and
		// posting to the feed.
		new FacebookLoginHelper(account, hub).login(Robolectric.buildActivity(Activity.class).get(),
				new String[] { "xmpp_login", "publish_stream" });
		// Both must hold: the hub has announced the added account and the manager reports it
		// connected.
		until(() -> events.has("added") && manager().getConnectionState(account) == ConnectionState.CONNECTED);
		XmppAccount stored = AccountDao.getAccountById(db(), account.getId());
		assertEquals("100001", stored.getLogin());
		assertEquals("Dave Stand", stored.getName());
		assertArrayEquals(photo, stored.getAvatar());
		assertEquals("fb-token-100001", stored.getToken());

		// The wait passes only once the text is both in the feed and saved on the account's row.
		hub.setPresence(account, new XmppPresence(account.getJid(), 2, "At the beach"));
		until(() -> Facebook.getFeed().contains("At the beach")
				&& "At the beach".equals(AccountDao.getAccountById(db(), account.getId()).getPresenceText()));
	}
}
