#!/bin/sh
# Starts the kamailio SIP server stand-in (kamailio.cfg beside this script) in the foreground,
# on 127.0.0.1:5062 (UDP and TCP). The module path is the one this machine's kamailio package
# installed: /usr/lib/<multiarch>/kamailio/modules.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
modules=$(dirname "$(ls /usr/lib/*/kamailio/modules/tm.so /usr/lib/kamailio/modules/tm.so 2>/dev/null | head -n 1)")
if [ ! -f "$modules/tm.so" ]; then
    echo "kamailio modules not found (package kamailio installed?)" >&2
    exit 1
fi
run=${TMPDIR:-/tmp}/kamailio-stub.$$
mkdir -p "$run"
exec kamailio -DD -E -L "$modules" -f "$dir/kamailio.cfg" -Y "$run" -P "$run/kamailio.pid" \
    -m 64 -M 8 -A "DBURL=\"text://$dir/db\"" "$@"
