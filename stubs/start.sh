#!/bin/bash
# Starts the chat client (MIDlet org.d3s.main.YBMidlet) in MicroEmulator's window on a 240x320
# screen, with the gateway replacement (gateway.Gateway on ports 110 and 80) and the device
# stand-ins: camera (javax.microedition.media.Manager, device.Camera), SMS network
# (device.SmsNetwork) and memory card stubs/card (device.MemoryCard, JSR-75).
#
# Builds nothing: run `mvn -q package -DskipTests` (or `mvn -q compile`) first; that writes
# target/classes and target/classpath.txt.
# Needs a display (e.g. `Xvfb :1 & export DISPLAY=:1`) and root (ports 110 and 80).
# Environment: OWN_NUMBER, this phone's number for SMS (default +6281200000001);
# MIDLET, the MIDlet class (default org.d3s.main.YBMidlet).
# The gateway stops when the emulator exits.
set -e
cd "$(dirname "$0")/.."
[ -n "$DISPLAY" ] || { echo "start.sh: no DISPLAY (start Xvfb and set DISPLAY)" >&2; exit 1; }

# The gateway rewrites its data file: it works on a copy kept in target/.
[ -f target/users.txt ] || cp stubs/data/users.txt target/users.txt
# Its console (push <phone> <pack>) reads this terminal.
java -cp target/classes gateway.Gateway --port 110 --http 80 --data target/users.txt <&0 &
GATEWAY=$!
trap 'kill $GATEWAY 2>/dev/null' EXIT

for i in $(seq 1 100); do
    (exec 3<>/dev/tcp/127.0.0.1/110) 2>/dev/null && break
    kill -0 $GATEWAY 2>/dev/null || { echo "start.sh: the gateway did not start" >&2; exit 1; }
    sleep 0.2
done

java -cp "target/classes:$(cat target/classpath.txt)" \
    -Djdk.net.hosts.file=stubs/hosts \
    -Dwireless.messaging.sms.smsc=+6281100000000 \
    -Dsms.ownNumber="${OWN_NUMBER:-+6281200000001}" \
    -Dcard.root=stubs/card \
    -Dvideo.snapshot.encodings="encoding=png encoding=jpeg" \
    -Dsupports.video.capture=true \
    org.microemu.app.Main --resizableDevice 240 320 --quit \
    --impl device.MemoryCard --impl device.SmsNetwork \
    "${MIDLET:-org.d3s.main.YBMidlet}"
