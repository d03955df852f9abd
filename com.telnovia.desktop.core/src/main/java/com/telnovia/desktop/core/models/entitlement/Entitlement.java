package com.telnovia.desktop.core.models.entitlement;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.util.List;
import java.util.stream.Stream;

/**
 * Class that define general entitlement object
 * It inclues entitlements of different components of all entitlement
 */
public class Entitlement {

	private final boolean standardEditionEntitlement;

	/**
	 * May be null as far as this class checks; isEmailVerificationRequired dereferences it and
	 * would then throw.
	 */
	private final StandardEditionLicense standardEditionLicense;

	private final boolean coverityEntitlement;
	private final boolean blackDuckEntitlement;

	private final boolean scaEntitlement;
	private final boolean sastEntitlement;

	private final boolean coverityToolInstalled;
	private final boolean sigmaToolInstalled;
	private final boolean blackDuckToolInstalled;

	/**
	 * These may be null; a null Coverity authentication removes it as a reason for Team View
	 * access.
	 */
	private final Authentication coverityAuthentication;
	private final Authentication blackDuckAuthentication;
	private final boolean polarisEntitlement;
	private final boolean srmEntitlement;
	/**
	 * Constructor sets all value with given parameters
	 */
	public Entitlement(
		boolean standardEditionEntitlement,
		StandardEditionLicense standardEditionLicense,

		boolean coverityEntitlement,
		boolean blackDuckEntitlement,

		boolean scaEntitlement,
		boolean sastEntitlement,

		boolean coverityToolInstalled,
		boolean sigmaToolInstalled,
		boolean blackDuckToolInstalled,

		Authentication coverityAuthentication,
		Authentication blackDuckAuthentication,
		boolean polarisEntitlement,
		boolean srmEntitlement
	) {
		this.standardEditionEntitlement = standardEditionEntitlement;
		this.standardEditionLicense = standardEditionLicense;

		this.coverityEntitlement = coverityEntitlement;
		this.blackDuckEntitlement = blackDuckEntitlement;

		this.scaEntitlement = scaEntitlement;
		this.sastEntitlement = sastEntitlement;

		this.coverityToolInstalled = coverityToolInstalled;
		this.sigmaToolInstalled = sigmaToolInstalled;
		this.blackDuckToolInstalled = blackDuckToolInstalled;

		this.coverityAuthentication = coverityAuthentication;
		this.blackDuckAuthentication = blackDuckAuthentication;
		this.polarisEntitlement = polarisEntitlement;
		this.srmEntitlement = srmEntitlement;
	}
	/**
	 * Method to check Standerd Entitlement is success or not
	 * 
	 * @return true if standardEditionEntitlement is true
	 */
	public boolean isStandardEditionEntitled() {
		return standardEditionEntitlement;
	}
	/**
	 * Method to check coverityEntitlement is success or not
	 * 
	 * @return true if coverityEntitlement is true
	 */
	public boolean isCoverityEntitled() {
		return coverityEntitlement;
	}
	/**
	 * Method to check blackDuckEntitlement is success or not
	 * 
	 * @return true if blackDuckEntitlement is true
	 */
	public boolean isBlackDuckEntitled() {
		return blackDuckEntitlement;
	}

	/**
	 * Method to check sca Entitlement is success or not
	 * 
	 * @return true if scaEntitlement is true
	 */
	public boolean isSCAEntitled() {
		return scaEntitlement;
	}

	/**
	 * Method to check sast Entitlement is success or not
	 * 
	 * @return true if sastEntitlement is true
	 */
	public boolean isSASTEntitled() {
		return sastEntitlement;
	}
	/**
	 * Returns the value of isSigmaReadyToScan if these two property value of sast Entitlement and sigma tool installation are true
	 * 
	 * @return true if isSASTEntitled and sigmaToolInstalled are true
	 */
	public boolean isSigmaReadyToScan() {
		// A tool counts as ready only when the matching entitlement and its installed tool are
		// both present; entitlement alone is not enough.
		return isSASTEntitled() && sigmaToolInstalled;
	}

	/**
	 * Returns true if isSCAEntitled() and blackDuckToolInstalled are true
	 * 
	 * @return true if isSCAEntitled() and blackDuckToolInstalled are true
	 */
	public boolean isBlackDuckReadyToScan() {
		return isSCAEntitled() && blackDuckToolInstalled;
	}
	/**
	 * Returns true if isCoverityEntitled and coveritytoolInstalled are true
	 * 
	 * @return true if isCoverityEntitled and coveritytoolInstalled are true
	 */
	public boolean isCoverityReadyToScan() {
		return isCoverityEntitled() && coverityToolInstalled;
	}

	/**
	 * Returns true if either SAST or SCA able to perform security analysis
	 * 
	 * @return true if either SAST or SCA able to perform security analysis
	 */
	public boolean isAnyProductReadyToScan() {
		// SAST is ready when either Sigma or Coverity is ready; SCA currently depends on Black
		// Duck alone.
		return isSASTReadyToScan() || isSCAReadyToScan();
	}

	/**
	 * Returns true if either Sigma or Coverity tools are ready to scan
	 * 
	 * @return true if either Sigma or Coverity tools are ready to scan
	 */
	public boolean isSASTReadyToScan() {
		return isSigmaReadyToScan() || isCoverityReadyToScan();
	}
	/**
	 * Returns true if StandardEditionLicense.LicenseState is EmailVerificationRequired
	 * 
	 * @return true if StandardEditionLicense.LicenseState is EmailVerificationRequired
	 */
	public boolean isEmailVerificationRequired() {
		// Throws if standardEditionLicense is null, since its license state is read directly.
		return CheckLicenseResponse.LicenseState.EmailVerificationRequired == standardEditionLicense.getLicenseState();
	}

	/**
	 * Returns true if BlackDuck Scan is ready to scan
	 * 
	 * @return true if BlackDuck Scan is ready to scan
	 */
	public boolean isSCAReadyToScan() {
		return isBlackDuckReadyToScan();
	}

	/**
	 * Checks if the user has any entitlements for Team View
	 *
	 * @return true if the user is entitled to Polaris or SRM, or has Coverity auth details
	 */
	public boolean isEntitledToTeamView() {
		// Coverity qualifies through its authentication object being present, not through its
		// entitlement flag or whether that authentication succeeded.
		return isEntitledToPolaris() || isEntitledToSrm() || getCoverityAuthentication() != null;
	}

	/**
	 * Checks if the user is entitled to view/manage Polaris Projects
	 *
	 * @return true if the user is entitled and false otherwise
	 */
	public boolean isEntitledToPolaris() {
		return polarisEntitlement;
	}

	/**
	 * Checks if the user is entitled to view/manage SRM Projects
	 *
	 * @return true if the user is entitled and false otherwise
	 */
	public boolean isEntitledToSrm() {
		return srmEntitlement;
	}


	/**
	 * Checks if the user is entitled to view SAST or SCA issues
	 *
	 * @param issueType the type of issue
	 * @return true if the user is entitled and false otherwise
	 */
	public boolean isEntitledForIssueType(Domain issueType) {
		// Any issue type other than SAST is checked against the SCA entitlement.
		return Domain.SAST == issueType ? isSASTEntitled() : isSCAEntitled();
	}

	/**
	 * Checks if the user is entitled to view all of the issue types.
	 *
	 * @param issueTypes multiple issue types
	 * @return true if the user is entitled to all issue types and false otherwise
	 */
	public boolean isEntitledForIssueTypes(List<Domain> issueTypes) {
		// An empty list has no type to fail, so the method returns true.
		for (Domain type : issueTypes) {
			if (!isEntitledForIssueType(type)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the user has tools installed.
	 * If the user is entitled to the feature but does not have tools installed then we need to prompt
	 * them to set it up before they can continue.
	 *
	 * @param issueType the issue type
	 * @return true if the user is entitled to the issue type but does not have any of its tools installed and false otherwise
	 */
	public boolean isEntitledFeatureToolSetupRequired(Domain issueType) {
		// Any issue type other than SAST is checked against the SCA entitlement and tool.
		if (Domain.SAST == issueType) {
			// SAST needs setup only when it is entitled and neither Sigma nor Coverity is
			// installed; either tool alone is enough to skip setup.
			return (isSASTEntitled() && !sigmaToolInstalled && !coverityToolInstalled);
		} else {
			// A type that is not entitled never requires setup, even with no tools installed.
			return (isSCAEntitled() && !blackDuckToolInstalled);
		}
	}

	/**
	 * Checks if the user has tools installed for multiple issue types.
	 * If the user is entitled to every one of the issue types but does not have the tools installed then we need to prompt
	 * them to set it up before they can continue.
	 *
	 * @param issueTypes multiple issue types
	 * @return true if tool setup is required for ALL of the issue types and false otherwise
	 */
	public boolean isEntitledFeatureToolSetupRequired(List<Domain> issueTypes) {
		// Setup is reported only when every listed type needs it; an empty list returns true.
		for (Domain type : issueTypes) {
			if (!isEntitledFeatureToolSetupRequired(type)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Simple getter that returns Coverity auth details
	 * @return the auth details of Coverity
	 */
	public Authentication getCoverityAuthentication() {
		return coverityAuthentication;
	}

	/**
	 * Simple getter that returns BlackDuck auth details
	 * @return the auth details of BlackDuck
	 */
	public Authentication getBlackDuckAuthentication() {
		return blackDuckAuthentication;
	}
	/**
	 * Simple getter that returns StandardEditionLicense
	 * 
	 * @return the StandardEditionLicense
	 */
	public StandardEditionLicense getStandardEditionLicense() {
		return standardEditionLicense;
	}

	/**
	 * Simple getter that returns number of Products entitled using the current license state
	 * @return a non-negative integer of products entitled
	 */
	public int getNumberOfEntitledProducts() {
		// Counts only the standard edition, Coverity and Black Duck flags; for example, standard
		// edition and Black Duck entitled with Coverity not entitled gives 2. SCA, SAST, Polaris
		// and SRM flags are not counted.
		return (int) Stream.of(
			isStandardEditionEntitled(),
			isCoverityEntitled(),
			isBlackDuckEntitled()
		).filter(entitled -> entitled).count();
	}
}
