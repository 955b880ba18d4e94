class Fixed {}
