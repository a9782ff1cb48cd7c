#!/usr/bin/env bash
# Lists the first commit's source files whose class the last build did not compile (run after mvn
# compile; the argument is the build directory, target by default). Files dropped since, because all
# their lines stand in another file, are passed over.
cd "$(dirname "$0")/.."
classes=${1:-target}/classes
git ls-tree -r --name-only "$(git rev-list --max-parents=0 HEAD | tail -1)" src/main/java | while read -r f; do
    [ -f "$f" ] || continue
    c=${f#src/main/java/}; c=${c%.java}
    [ -f "$classes/$c.class" ] || echo "${f#src/main/java/com/teltevo/tallerbike/}"
done
