#!/usr/bin/env bash
# The whole-tree compile: every file of src/main/java with stubs/java and R, left-out list ignored, against
# the build's class path. Prints the errors left per file and in total. Run `mvn -q generate-sources` first.
# usage: scripts/whole-tree.sh [OUTDIR]   (errors in OUTDIR/errors.txt)
set -u
cd "$(dirname "$0")/.."
O=${1:-target/whole-tree}; R=${R_DIR:-target/generated-sources/r}
rm -rf "$O"; mkdir -p "$O/classes"
find src/main/java stubs/java "$R" -name '*.java' 2>/dev/null > "$O/sources.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -implicit:none -d "$O/classes" \
  -cp "target/aar-classes:$(cat target/classpath.txt)" @"$O/sources.txt" > "$O/errors.txt" 2>&1
grep -oE '^[^ ]+\.java:[0-9]+: error' "$O/errors.txt" | cut -d: -f1 | sed 's#^.*src/main/java/##' \
  | sort | uniq -c | sort -rn > "$O/per-file.txt"
cat "$O/per-file.txt"
echo "files with errors: $(wc -l < "$O/per-file.txt")"
echo "errors: $(grep -cE '^[^ ]+\.java:[0-9]+: error' "$O/errors.txt")"
