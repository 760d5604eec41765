#!/bin/sh
# Stand-in for the phone's storage (a device): runs a command in a private mount namespace in
# which /mnt holds one storage, /mnt/sdcard, bound to the project folder target/sdcard.
# Nothing outside that namespace changes. Usage: stubs/sdcard.sh COMMAND [ARGS...]
set -e
cd "$(dirname "$0")/.."
mkdir -p target/sdcard
exec unshare -m sh -c 'mount --make-rprivate / && mount -t tmpfs tmpfs /mnt && mkdir /mnt/sdcard &&
    mount --bind target/sdcard /mnt/sdcard && exec "$@"' sh "$@"
