#!/bin/sh
# Unpacks each AAR of raw/ into x/<name>/ and writes aapt-args.txt: one "-S <res>" per AAR that has
# resources, then "--extra-packages" with their packages, so aapt makes each library's R as well.
set -e
rm -rf x && mkdir x
res=""
pkgs=""
for f in raw/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "x/$n"
    unzip -qo "$f" -d "x/$n"
    if [ -n "$(ls -A "x/$n/res" 2>/dev/null)" ]; then
        res="$res -S $(pwd)/x/$n/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "x/$n/AndroidManifest.xml" | head -n 1)
        pkgs="${pkgs:+$pkgs:}$p"
    fi
done
echo "$res --extra-packages $pkgs" > aapt-args.txt
