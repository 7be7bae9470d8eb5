#!/usr/bin/env bash
# Starts the login stand-in on 127.0.0.1:443, first making its keys and trust.p12 if missing.
cd "$(dirname "$0")"
if [ ! -f trust.p12 ]; then
  rm -f server.p12
  keytool -genkeypair -alias vendor -keyalg RSA -dname CN=app.vendor.example -ext SAN=dns:app.vendor.example \
    -validity 3650 -keystore server.p12 -storepass changeit
  keytool -exportcert -alias vendor -keystore server.p12 -storepass changeit -file server.crt
  keytool -importcert -noprompt -file server.crt -keystore trust.p12 -storepass changeit
fi
pkill -f LoginServer.java && sleep 1
nohup java LoginServer.java server.p12 users > login.log 2>&1 &
for i in {1..150}; do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
  sleep 0.2
done
echo "the login stand-in did not start: see stubs/login/login.log" >&2; exit 1
