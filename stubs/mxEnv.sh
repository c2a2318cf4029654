# Stand-in for the install's environment script, which the generated mql script sources from
# BinPath. The full install sets its environment here; this stand-in sets nothing.
