/*
 * Builds an add-contact form. The account spinner is filled from either the one account passed in
 * or all the manager's accounts. On the add button's click the screen returns the parsed address,
 * the optional name and the chosen account. The spinner's labels are built in the same order as
 * the accounts, so one selected position indexes both. The screen finishes on every click, with or
 * without a result.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.messages.SendButtonEnabler;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppUri;

/**
 * Adds an XMPP contact: the address and name the user enters, for the account given as the
 * "account" extra or, with "choose.account", the stored account the user picks. Answers RESULT_OK
 * with "contact" (XmppContact) and "account" (XmppAccount).
 */
public class XmppContactActivity extends Activity implements View.OnClickListener {

	static final String EXTRA_REQUEST_CODE = "request.code";

	/**
	 * Holds XmppAccount objects only, and the spinner position read in onClick indexes this list.
	 */
	private List accounts;

	private Spinner accountField;

	private EditText addressField;

	private EditText nameField;

	/**
	 * Marks the intent with the request code its result answers.
	 */
	public static void putRequestCode(Intent intent, int requestCode) {
		intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmpp_contact);
		accountField = (Spinner) findViewById(R.id.xmpp_contact_account);
		addressField = (EditText) findViewById(R.id.xmpp_contact_address);
		nameField = (EditText) findViewById(R.id.xmpp_contact_name);
		View addButton = findViewById(R.id.xmpp_contact_add);
		addButton.setOnClickListener(this);
		new SendButtonEnabler(addButton).watch(addressField);

		XmppAccount account = (XmppAccount) getIntent().getSerializableExtra("account");
		// A passed account limits the choice to that one account; otherwise every account the
		// manager holds is offered.
		accounts = account != null ? Collections.singletonList(account) : VippieApplication.getXmppManager().getAccounts();
		List<String> labels = new ArrayList<String>();
		for (Object each : accounts) {
			labels.add(((XmppAccount) each).getJid());
		}
		accountField.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
		// Hidden or not, the spinner keeps its selection, so with a single account position 0
		// picks it.
		accountField.setVisibility(getIntent().getBooleanExtra("choose.account", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		int position = accountField.getSelectedItemPosition();
		// A negative position, as with no accounts, finishes without setResult, so the caller gets
		// RESULT_CANCELED.
		if (position >= 0) {
			String name = nameField.getText().toString().trim();
			// A name that is blank after trimming is passed as null.
			XmppContact contact = new XmppContact(XmppUri.parse(addressField.getText().toString().trim()),
					name.length() == 0 ? null : name);
			setResult(RESULT_OK, new Intent().putExtra("contact", contact).putExtra("account", (XmppAccount) accounts.get(position)));
		}
		finish();
	}
}
