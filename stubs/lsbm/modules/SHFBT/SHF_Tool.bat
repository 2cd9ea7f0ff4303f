#!/bin/sh
# Stand-in for the outside LSBM signing tool, which can't be had here: it writes <file.luh>.sig
# holding the SHA-256 of the load header.
while [ $# -gt 1 ]; do
  case "$1" in
    -input) luh="$2" ;;
    -certipath) certificate="$2" ;;
    -password) password="$2" ;;
  esac
  shift 2
done
if [ ! -f "$luh" ]; then
  echo "Load header $luh not found"
  exit 1
fi
if [ ! -f "$certificate" ]; then
  echo "Certificate $certificate not found"
  exit 2
fi
if [ -z "$password" ]; then
  echo "No certificate password given"
  exit 3
fi
sha256sum "$luh" | cut -d ' ' -f 1 > "$luh.sig" || exit 4
echo "$luh signed"
