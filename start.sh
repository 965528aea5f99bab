#!/usr/bin/env bash
# Builds the wallet, starts the stand-in wallet server on loopback and opens the wallet under Robolectric against
# it (the texts on screen are printed, target/wallet.png is written); then both stop.
# The user comes from -Dwallet.user.id / .phone / .name style settings: WALLET_USER_ID etc.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-18080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" server.WalletServer "$port" &
server=$!
trap 'kill $server' EXIT
until (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
mvn -B -q surefire:test -Dtest=WalletStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dwallet.api.url=http://127.0.0.1:$port \
  -Dwallet.user.id="${WALLET_USER_ID:-1000001}" -Dwallet.user.phone="${WALLET_USER_PHONE:-+10000000001}" \
  -Dwallet.user.name="${WALLET_USER_NAME:-wallet_user}"
