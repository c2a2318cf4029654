package installer.util;

/**
 * The logback generator's name for the CSRInstall.info values that CSRProp loads.
 */
public class DMPProp extends CSRProp {
}
