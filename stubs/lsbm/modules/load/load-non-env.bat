#!/bin/sh
# Stand-in for the outside LSBM load builder, which can't be had here: it copies the files of the
# input folder into the output folder and writes <PN>.luh, listing the PN, the target hardware
# and each file with its size.
for arg in "$@"; do
  case "$arg" in
    --input=*) input="${arg#--input=}" ;;
    --output=*) output="${arg#--output=}" ;;
    --loadPN=*) pn="${arg#--loadPN=}" ;;
    --targetHWID=*) hw="${arg#--targetHWID=}" ;;
  esac
done
if [ ! -d "$input" ]; then
  echo "Input folder $input not found"
  exit 1
fi
if [ -z "$pn" ]; then
  echo "No load PN given"
  exit 2
fi
mkdir -p "$output" || exit 3
{
  echo "PN=$pn"
  echo "TARGET_HW=$hw"
  for file in "$input"/*; do
    [ -f "$file" ] || continue
    cp "$file" "$output/" || exit 4
    echo "FILE=$(basename "$file") $(wc -c < "$file" | tr -d ' ')"
  done
} > "$output/$pn.luh"
echo "Load $pn built in $output"
