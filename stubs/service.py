"""Stand-in for the season service that RemoteClient calls, serving the races in seasons.json.

POST {"year": "2026", "identity": "..."} to /db.php answers {"content": [races]}, to /v.php
{"v": version}; a year it lacks answers {"result": "404"}, a request it can't read {"result": "400"}.
Usage: python3 stubs/service.py [port]   (port 0, the default, picks a free one; the port is printed)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seasons.json")) as f:
    SEASONS = json.load(f)
FIELDS = {"/db.php": ("content", "races"), "/v.php": ("v", "v")}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            field, key = FIELDS[self.path]
            year = str(request["year"])
        except (ValueError, KeyError, TypeError):
            answer = {"result": "400"}
        else:
            answer = {field: SEASONS[year][key]} if year in SEASONS else {"result": "404"}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
