-- Stand-in for Google Talk's server, which can't be had: the test prosody's host gmail.com logs
-- users in with PLAIN as Google did, whose login was the user's whole address (user@gmail.com).
-- Users and passwords are kept as internal_plain keeps them (what prosodyctl register and login
-- use). .ci/prosody installs this module.
local new_sasl = require "util.sasl".new;
local nodeprep = require "util.encodings".stringprep.nodeprep;

local accounts = module:open_store("accounts");

local provider = {};

function provider.get_password(username)
	return (accounts:get(username) or {}).password;
end

function provider.set_password(username, password)
	return accounts:set(username, { password = password });
end
provider.create_user = provider.set_password;

function provider.user_exists(username)
	return accounts:get(username) ~= nil;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		nodeprep = function (login) return nodeprep((login:gsub("@gmail%.com$", ""))); end;
		plain = function (_, username)
			local password = provider.get_password(username);
			return password or "", password and true or nil;
		end;
	});
end

module:provides("auth", provider);
