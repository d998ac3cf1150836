-- Test XMPP server for the XMPP tests and runs: Debian's prosody on loopback only, plain c2s
-- with PLAIN login, rosters, vcard-temp and ping. Started by .ci/prosody.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
data_path = "/tmp/fusiontel-prosody/data"
plugin_paths = { "/tmp/fusiontel-prosody/plugins" }
pidfile = "/tmp/fusiontel-prosody/prosody.pid"
certificates = "/tmp/fusiontel-prosody"
log = { info = "/tmp/fusiontel-prosody/prosody.log" }
modules_enabled = { "roster", "saslauth", "disco", "vcard", "ping", "posix" }
modules_disabled = { "s2s", "offline" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

-- CUSTOM accounts in the tests log in as user@localhost; the PREDEFINED and Google hosts are
-- pointed at 127.0.0.1 by src/test/resources/hosts.
VirtualHost "localhost"
VirtualHost "xmpp.provider.example"

-- Google Talk (GOOGLE accounts): the login is the whole address, .ci/mod_auth_google_talk.lua.
VirtualHost "gmail.com"
	authentication = "google_talk"

-- Facebook chat (FACEBOOK accounts): X-FACEBOOK-PLATFORM login, .ci/mod_auth_facebook_platform.lua.
VirtualHost "chat.facebook.com"
	authentication = "facebook_platform"
