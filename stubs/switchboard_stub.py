#!/usr/bin/env python3
"""Stand-in for the SwitchBoard server, the desktop it commands and the log relay (not the real ones).

Serves, over HTTPS on this machine under the host names the app uses (switchboard.example,
relay.example, api.relay.example, mapped to 127.0.0.1 by the JVM's hosts file):
  GET  /switchboard/api/sessions|projects|alerts?token=T    the vault's sessions, projects, alerts
  GET  /switchboard/sessions.json                           the public sessions
  POST /switchboard/api/launch {token, project, agent, mode} the project then runs as a session
  POST /switchboard/api/alert_answer {token, alert_id, action, answered_by, via}  the alert is gone
  POST relay.example/switchboard/api/log (Authorization: Bearer T), api.relay.example/log_upload  log kept
A token-scoped call with a token that isn't 64 hex characters gets 403. State starts from the
JSON data file beside this one and lives in memory. The desktop's session pages are served over
plain HTTP on --desktop-port, so sessions there are reachable.
"""
import argparse
import json
import os
import re
import ssl
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TOKEN = re.compile(r"^[0-9a-fA-F]{64}$")


class State:
    def __init__(self, data, uploads_dir, desktop_port):
        self.lock = threading.Lock()
        self.sessions = data.get("sessions", [])
        self.public_sessions = data.get("public_sessions")
        self.projects = data.get("projects", [])
        self.alerts = data.get("alerts", [])
        self.uploads_dir = uploads_dir
        self.desktop_port = desktop_port
        self.uploads = 0


class Handler(BaseHTTPRequestHandler):
    state = None

    def reply(self, code, body, ctype="application/json"):
        data = (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        url = urlsplit(self.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        return host, url.path, {k: v[0] for k, v in parse_qs(url.query).items()}

    def do_GET(self):
        st = self.state
        host, path, query = self.route()
        if host != "switchboard.example":
            return self.reply(404, {"error": "not found"})
        if path == "/switchboard/sessions.json" and st.public_sessions is not None:
            return self.reply(200, st.public_sessions)
        scoped = {"/switchboard/api/sessions": "sessions", "/switchboard/api/projects": "projects",
                  "/switchboard/api/alerts": "alerts"}
        if path not in scoped:
            return self.reply(404, {"error": "not found"})
        if not TOKEN.match(query.get("token", "")):
            return self.reply(403, {"error": "invalid token"})
        with st.lock:
            if path.endswith("alerts"):
                return self.reply(200, {"alerts": st.alerts})
            return self.reply(200, getattr(st, scoped[path]))

    def do_POST(self):
        st = self.state
        host, path, _ = self.route()
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if (host, path) in (("relay.example", "/switchboard/api/log"), ("api.relay.example", "/log_upload")):
            bearer = (self.headers.get("Authorization") or "").removeprefix("Bearer ")
            if path.endswith("/log") and not TOKEN.match(bearer):
                return self.reply(403, {"error": "invalid token"})
            with st.lock:
                st.uploads += 1
                os.makedirs(st.uploads_dir, exist_ok=True)
                with open(os.path.join(st.uploads_dir, "%d-%s.txt" % (st.uploads, host)), "w") as f:
                    f.write(body)
            return self.reply(200, "ok", "text/plain")
        if host != "switchboard.example" or path not in ("/switchboard/api/launch", "/switchboard/api/alert_answer"):
            return self.reply(404, {"error": "not found"})
        try:
            req = json.loads(body)
        except ValueError:
            return self.reply(400, {"error": "bad json"})
        if not TOKEN.match(str(req.get("token", ""))):
            return self.reply(403, {"error": "invalid token"})
        with st.lock:
            if path.endswith("launch"):
                project, agent = req.get("project", ""), str(req.get("agent", "")).upper()
                if not project or agent not in ("AG", "CC"):
                    return self.reply(400, {"error": "project and agent AG or CC needed"})
                st.sessions.append({
                    "name": project, "type": agent, "lastActive": int(time.time() * 1000),
                    "url": "http://localhost:%d/session/%s" % (st.desktop_port, quote(project)),
                })
                return self.reply(200, {"launched": project, "agent": agent, "mode": req.get("mode")})
            alert_id = req.get("alert_id")
            left = [a for a in st.alerts if a.get("alert_id") != alert_id]
            if len(left) == len(st.alerts):
                return self.reply(404, {"error": "no such alert"})
            st.alerts = left
            return self.reply(200, {"answered": alert_id, "action": req.get("action")})


class DesktopPage(BaseHTTPRequestHandler):
    def do_GET(self):
        data = ("<html><body><h1>Session %s</h1></body></html>" % self.path).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--data", default=os.path.join(HERE, "data.json"))
    p.add_argument("--cert", default=os.path.join(HERE, "..", "target", "stub", "stub.pem"))
    p.add_argument("--uploads", default=os.path.join(HERE, "..", "target", "stub", "uploads"))
    p.add_argument("--port", type=int, default=443)
    p.add_argument("--desktop-port", type=int, default=4096)
    args = p.parse_args()
    with open(args.data) as f:
        Handler.state = State(json.load(f), args.uploads, args.desktop_port)
    desktop = ThreadingHTTPServer(("127.0.0.1", args.desktop_port), DesktopPage)
    threading.Thread(target=desktop.serve_forever, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert)
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    print("SwitchBoard stand-in on https://127.0.0.1:%d, desktop on :%d" % (args.port, args.desktop_port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
