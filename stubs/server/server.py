#!/usr/bin/env python3
"""Stand-in for the app's backend (Constants.URLS, "customer/*") and for the Cloud Translation
REST endpoint the translate client calls: a small in-memory server, Python 3 standard library only.

Usage: server.py PORT   (0 picks a free port; the first stdout line is then "PORT <n>").
Listens on 127.0.0.1. The app reaches it with -Dserver.url=http://127.0.0.1:<n>/ and
-Dtranslate.host=http://127.0.0.1:<n>. Every customer/* call is a POST of a JSON object and answers
JSON; errors answer HTTP 4xx with {"message": ...} or {"error": ...}. The SMS with the activation code
and every push it would send are printed to stdout, since neither service can be had here.
"""
import json
import random
import secrets
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LABELS = [  # Constants.KEY_* texts (the English text is the key) and their Greek labels
    ("Chat", "Συνομιλία"), ("Call", "Κλήση"), ("Missed", "Αναπάντητες"),
    ("Delete All", "Διαγραφή όλων"), ("Translate", "Μετάφραση"),
    ("Invite Friends", "Πρόσκληση φίλων"), ("Search", "Αναζήτηση"), ("More", "Περισσότερα"),
    ("All", "Όλα"), ("Settings", "Ρυθμίσεις"), ("Terms And Conditions", "Όροι και προϋποθέσεις"),
    ("About Us", "Σχετικά με εμάς"), ("Account", "Λογαριασμός"), ("Notifications", "Ειδοποιήσεις"),
    ("Calls And Messages", "Κλήσεις και μηνύματα"), ("Send", "Αποστολή"), ("Group", "Ομάδα"),
    ("Groups", "Ομάδες"), ("Profile", "Προφίλ"), ("Active", "Ενεργός"), ("Alert", "Προσοχή"),
    ("Do You Want To Delete This Message", "Θέλετε να διαγράψετε αυτό το μήνυμα;"),
    ("Yes", "Ναι"), ("Cancel", "Ακύρωση"), ("Call Connected", "Η κλήση συνδέθηκε"),
    ("Call Ended", "Η κλήση τερματίστηκε"), ("Privacy Policy", "Πολιτική απορρήτου"),
    ("Raven", "Raven"), ("Push Notification", "Ειδοποιήσεις push"),
    ("Change Phone Number", "Αλλαγή αριθμού τηλεφώνου"),
    ("Chat Group Name", "Όνομα ομάδας συνομιλίας"), ("Enter Group Name", "Εισάγετε όνομα ομάδας"),
    ("CREATE", "ΔΗΜΙΟΥΡΓΙΑ"), ("Activate your account", "Ενεργοποιήστε τον λογαριασμό σας"),
    ("Edit Profile", "Επεξεργασία προφίλ"), ("Change into Greek", "Αλλαγή σε Ελληνικά"),
    ("Change into English", "Αλλαγή σε Αγγλικά"),
]

lock = threading.RLock()  # also keeps the log's lines whole across request threads
users = {}    # phone -> {"profile": {...}, "fcm": push token ("" = notifications off), "logs": [...]}
pending = {}  # phone -> (activation code, udid) until activation
tokens = {}   # API token -> phone
groups = {}   # channel sid -> {"sid", "name", "picture", "creator", "contacts", "is_mute"}
next_log_id = [1]


class Fail(Exception):
    def __init__(self, status, body):
        super().__init__(body)
        self.status, self.body = status, body


def log(*args):
    with lock:
        print(*args, flush=True)


def user_of(body):
    phone = tokens.get(body.get("token", ""))
    if phone is None:
        raise Fail(401, {"error": "Invalid token"})
    return users[phone]


def push(phone, data):
    user = users.get(phone)
    if user is None or not user["fcm"]:
        log("PUSH skipped (no user or notifications off):", phone, json.dumps(data))
    else:
        log("PUSH to=%s token=%s data=%s" % (phone, user["fcm"], json.dumps(data)))


def register(b):
    phone = b.get("phone", "")
    if not phone:
        raise Fail(400, {"message": "Phone number is required"})
    code = "%04d" % random.randint(0, 9999)
    pending[phone] = (code, b.get("udid", ""))
    log("SMS to %s: your activation code is %s" % (phone, code))
    if phone in users:
        return {"success": False, "message": "Number already registered", "data": users[phone]["profile"]}
    return {"success": True, "message": "Activation code sent", "data": {"phone": phone}}


def activation(b):
    phone = b.get("phone", "")
    if phone not in pending or pending[phone][0] != b.get("code"):
        return {"success": False, "data": {"message": "Invalid activation code"}}
    udid = pending.pop(phone)[1]
    user = users.setdefault(phone, {"profile": {"phone": phone, "name": "", "picture": "", "about": "",
                                                "dob": ""}, "fcm": "", "logs": []})
    user["fcm"] = user["fcm"] or udid
    token = secrets.token_hex(16)
    tokens[token] = phone
    return {"success": True, "message": "Account activated", "data": dict(user["profile"], token=token)}


def user_profile_by_number(b):
    if b.get("number") not in users:
        raise Fail(404, {"message": "User not found"})
    return {"success": True, "data": users[b["number"]]["profile"]}


def update_profile(b):
    profile = user_of(b)["profile"]
    profile.update({k: b[k] for k in ("name", "about", "dob") if k in b})
    return {"success": True, "message": "Profile updated", "data": profile}


def check_register_contacts(b):
    names, numbers = b.get("names", []), b.get("contacts", [])
    data = []
    for name, phone in zip(names, numbers):
        user = users.get(phone)
        data.append({"name": name, "phone": phone, "picture": user["profile"]["picture"] if user else "",
                     "is_register": "yes" if user else "no"})
    return {"success": True, "data": data}


def tokenforchat(b):
    if b.get("token") not in users:
        raise Fail(404, {"message": "User not found"})
    return {"success": True, "twillio_token": "chat:" + b["token"]}


def get_all_call_logs(b):
    return {"success": True, "data": {"calllogs": list(reversed(user_of(b)["logs"]))}}


def add_call_log(b):
    user = user_of(b)
    entry = {"id": str(next_log_id[0]), "number": b.get("number", ""), "type": b.get("type", ""),
             "date": datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S")}
    next_log_id[0] += 1
    user["logs"].append(entry)
    return {"success": True, "data": entry}


def delete_all_call_logs_by_id(b):
    user = user_of(b)
    kept = [e for e in user["logs"] if e["id"] != b.get("id")]
    if len(kept) == len(user["logs"]):
        raise Fail(404, {"message": "Call log not found"})
    user["logs"] = kept
    return {"success": True, "message": "Call log deleted"}


def delete_all_call_logs_by_user(b):
    user_of(b)["logs"] = []
    return {"success": True, "message": "Call logs deleted"}


def add_group(b):
    creator = user_of(b)["profile"]["phone"]
    groups[b.get("sid", "")] = {"sid": b.get("sid", ""), "name": b.get("name", ""), "picture": "",
                                "creator": creator, "contacts": b.get("contacts") or [],
                                "is_mute": b.get("is_mute", "0")}
    return {"success": True, "data": group_view(groups[b.get("sid", "")])}


def group_view(group):
    return {k: group[k] for k in ("sid", "name", "picture")}


def get_group_info(b):
    user_of(b)
    if b.get("sid") not in groups:
        raise Fail(404, {"message": "Group not found"})
    return {"success": True, "data": group_view(groups[b["sid"]])}


def update_user_notification(b):
    user = user_of(b)
    user["fcm"] = b.get("fcm", "")
    log("Notifications of %s: push token %r" % (user["profile"]["phone"], user["fcm"]))
    return {"success": True, "message": "Notifications " + ("on" if user["fcm"] else "off")}


def send_msg_notification(b):
    sender = user_of(b)["profile"]["phone"]
    group = groups.get(b.get("roomSID"))
    if b.get("isGroup") == "true" and group:
        receivers = sorted(set(group["contacts"] + [group["creator"]]) - {sender})
    else:
        receivers = [b.get("receiver", "")]
    # titled with the sender's phone, which the receiving app turns into its own contact name
    data = {"title": b.get("sender", ""), "body": b.get("body", ""), "roomSID": b.get("roomSID", ""),
            "isGroup": b.get("isGroup", "false"), "sender": b.get("sender", ""), "badge": "1"}
    for phone in receivers:
        push(phone, data)
    return {"success": True, "message": "Notification sent"}


def send_push_notification(b):
    user_of(b)
    push(b.get("number", ""), {"type": b.get("type", ""), "source": b.get("source", ""),
                                "group_name": b.get("group_name", "")})
    return {"success": True, "message": "Notification sent"}


def get_detail_by_language(b):
    user = user_of(b)
    greek = b.get("language", "en").lower() in ("el", "gr", "greek")
    user["profile"]["language"] = "el" if greek else "en"
    return {"success": True, "language": user["profile"]["language"],
            "data": [{"key": en, "value": el if greek else en} for en, el in LABELS]}


ROUTES = {f.__name__: f for f in (
    register, activation, user_profile_by_number, update_profile, check_register_contacts, tokenforchat,
    get_all_call_logs, add_call_log, delete_all_call_logs_by_id, delete_all_call_logs_by_user, add_group,
    get_group_info, update_user_notification, send_msg_notification, send_push_notification,
    get_detail_by_language)}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        raw = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/language/translate/v2":
            return self.answer(404, {"message": "Not found"})
        query = parse_qs(url.query)
        target = query.get("target", ["en"])[0]
        # No translator can be had: each text comes back marked with the target language.
        self.answer(200, {"data": {"translations": [
            {"translatedText": "[%s] %s" % (target, q)} for q in query.get("q", [])]}})

    def do_POST(self):
        name = urlparse(self.path).path.rsplit("/", 1)[-1]
        if name not in ROUTES:
            return self.answer(404, {"message": "Not found"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            with lock:
                result = ROUTES[name](body)
            self.answer(200, result)
        except Fail as fail:
            self.answer(fail.status, fail.body)
        except ValueError:
            self.answer(400, {"message": "Invalid JSON"})

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    log("PORT %d" % server.server_address[1])
    server.serve_forever()
