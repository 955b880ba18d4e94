class Session {}
