class Vec {}
