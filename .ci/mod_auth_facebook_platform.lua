-- Stand-in for Facebook's chat server, which can't be had: the test prosody's host chat.facebook.com
-- logs users in with X-FACEBOOK-PLATFORM. The server's challenge carries a nonce; the answer must
-- return it with an api_key and an access_token, and the token must be a user's password here (the
-- Facebook sign-in stand-in gives that user this token). .ci/prosody installs this module.
local sasl = require "util.sasl";
local new_id = require "util.id".short;

local accounts = module:open_store("accounts");

local function unescape(s)
	return (s:gsub("+", " "):gsub("%%(%x%x)", function (hex) return string.char(tonumber(hex, 16)); end));
end

sasl.registerMechanism("X-FACEBOOK-PLATFORM", { "facebook_token" }, function (self, message)
	if not self.nonce then
		self.nonce = new_id();
		return "challenge", "version=1&method=auth.xmpp_login&nonce=" .. self.nonce;
	end
	local fields = {};
	for key, value in (message or ""):gmatch("([^&=]+)=([^&]*)") do
		fields[key] = unescape(value);
	end
	if fields.nonce ~= self.nonce or (fields.api_key or "") == "" then
		return "failure", "not-authorized";
	end
	self.username = self.profile.facebook_token(self, fields.access_token);
	if not self.username then
		return "failure", "not-authorized";
	end
	return "success";
end);

local provider = {};

function provider.test_password(username, password)
	local account = accounts:get(username);
	if account and account.password == password then
		return true;
	end
	return nil, "Auth failed. Invalid username or password.";
end

function provider.user_exists(username)
	return accounts:get(username) ~= nil;
end

function provider.users()
	return accounts:users();
end

function provider.create_user(username, password)
	return accounts:set(username, { password = password });
end

function provider.set_password(username, password)
	return accounts:set(username, { password = password });
end

function provider.delete_user(username)
	return accounts:set(username, nil);
end

function provider.get_sasl_handler()
	return sasl.new(module.host, { facebook_token = function (_, token)
		for user in accounts:users() do
			if token and token ~= "" and accounts:get(user).password == token then
				return user;
			end
		end
	end });
end

module:provides("auth", provider);
