#!/bin/sh
# Builds the app and runs its tests from a clean checkout; installs Debian's aapt and framework
# resources first when they are missing.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq && $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B test "$@"
