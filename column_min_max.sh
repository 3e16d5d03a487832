#!/bin/sh
# Usage: sh column_min_max.sh <table> <dataConf> <where>
# Makes feature_conf_dir/<table>/ and writes column_min_max.csv: one name,min,max line per data conf
# line after the label line, partition lines left out, from the rows of <table> that match <where>.
# A compound line has no column of its own and gets 0,0. No csv is written when Hive refuses the query.
table=$1
rm -f column_min_max.csv
mkdir -p "feature_conf_dir/$table"
conf=$(awk -F@ 'label && !/partition$/ { print $2 "," $3 } /^@/ { label = 1 }' "$2")
cols=$(echo "$conf" | awk -F, '$2 != "compound" { printf "%smin(%s), max(%s)", sep, $1, $1; sep = ", " }')
row=$(hive -S -e "select $cols from $table${3:+ where $3}") || exit 1
echo "$conf" | awk -F, -v row="$row" 'BEGIN { split(row, v, "\t") }
  $2 == "compound" { print $1 ",0,0"; next }
  { i++; print $1 "," v[2 * i - 1] "," v[2 * i] }' > column_min_max.csv
