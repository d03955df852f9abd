/*
 * Holds an issue's detail fields as strings and turns them, once at construction, into an ordered
 * list of display lines for a details view. Values are gathered through the Builder, whose build
 * call runs the private constructor; the constructor copies the fields and then generates the
 * lines. Each populated section is a bold label line followed by one or more plain value lines,
 * and absent sections are left out. toString joins the lines' text, with any link text, into a
 * plain-text rendering.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.view.BlackDuckDetailsView;
import com.telnovia.desktop.core.utils.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IssueDetailsInfo {
	private final String firstDetected;
	private final String lastDetected;
	private final String id;
	private final String externalId;
	private final String detectedBy;
	private final List<BlackDuckDetailsView.LicenceData> licenseDataList;
	/**
	 * Not final because generateLineDataList assigns it after the other fields; it reads them, so
	 * that call must stay last in the constructor.
	 */
	private List<LineData> lineDataList;

	private IssueDetailsInfo(Builder builder) {
		this.firstDetected = builder.firstDetected;
		this.lastDetected = builder.lastDetected;
		this.id = builder.id;
		this.detectedBy = builder.detectedBy;
		this.externalId = builder.externalId;
		this.licenseDataList = builder.licenseDataList;
		generateLineDataList();
	}

	/**
	 * Sections appear in this order: licences, first detected, last scanned, id, detected-by. With
	 * two licences and only a first-detected date, the list is the licences label, two licence
	 * lines, the first-detected label and the date, five lines in all.
	 */
	private void generateLineDataList() {
		lineDataList = new ArrayList<>();
		// A null or empty licence list adds no section, not even the label.
		if (licenseDataList != null && !licenseDataList.isEmpty()) {
			lineDataList.add(new LineData(Messages.getMessage("BlackDuckLicences"), true));
			for (BlackDuckDetailsView.LicenceData license: licenseDataList) {
				lineDataList.add(new LineData(
						license.getLicenceName() + " (" + Messages.getMessage("BlackDuckFamily") + " " + license.getLicenceFamily() + ")", false));
			}
		}
		if (firstDetected != null) {
			lineDataList.add(new LineData(Messages.getMessage("IssueDetailComponentFirstDetectedLabelText"), true));
			lineDataList.add(new LineData(firstDetected, false));
		}
		if (lastDetected != null) {
			lineDataList.add(new LineData(Messages.getMessage("IssueDetailComponentLastScannedLabelText"), true));
			lineDataList.add(new LineData(lastDetected, false));
		}
		// A non-empty external id takes precedence. An empty external id falls through to the
		// internal id, which is shown whenever it is non-null, even if it is empty.
		if (StringUtils.isNotEmpty(externalId)) {
			lineDataList.add(new LineData(Messages.getMessage("IssueDetailComponentIdLabelText"), true));
			lineDataList.add(new LineData(externalId, false));
		} else if (id != null) {
			lineDataList.add(new LineData(Messages.getMessage("IssueDetailComponentIdLabelText"), true));
			lineDataList.add(new LineData(id, false));
		}
		if (detectedBy != null) {
			lineDataList.add(new LineData(Messages.getMessage("IssueDetailComponentDetectedByLabelText"), true));
			LineData data = new LineData(detectedBy, false);
			// The value line carries a localised link text and a fixed identifier string stored
			// next to it in linkIdentifier.
			data.setLink(Messages.getMessage("IssueDetailComponentInstalledVersion"), "InstalledVersionText");
			lineDataList.add(data);
		}
	}

	public String getFirstDetected() {
		return firstDetected;
	}

	public String getLastDetected() {
		return lastDetected;
	}

	public String getId() {
		return id;
	}

	public String getDetectedBy() {
		return detectedBy;
	}

	public List<LineData> getLineDataList() {
		return lineDataList;
	}

	@Override
	public String toString() {
		StringBuilder contentBuilder = new StringBuilder();
		// Link text is appended straight after the content with no separator; each line ends with
		// the platform line separator.
		for (LineData line : lineDataList) {
			contentBuilder.append(line.getContent());
			if (line.isLink()) {
				contentBuilder.append(line.getLink());
			}
			contentBuilder.append(System.lineSeparator());
		}
		return contentBuilder.toString();
	}

	/**
	 * One display line: its text and bold flag, plus an optional link text and identifier set
	 * after construction through setLink.
	 */
	public static class LineData {
		final String content;
		final boolean isBold;
		private boolean isLink = false;
		private String link = null;
		private String linkIdentifier;

		public LineData(String content, boolean isBold) {
			this.content = content;
			this.isBold = isBold;
		}

		public void setLink(String link, String linkIdentifier) {
			this.linkIdentifier = linkIdentifier;
			this.link = link;
			this.isLink = true;
		}

		public String getContent() {
			return content;
		}

		public boolean isBold() {
			return isBold;
		}

		public boolean isLink() {
			return isLink;
		}

		public String getLink() {
			return link;
		}

		public String getLinkIdentifier() {
			return linkIdentifier;
		}
	}

	/**
	 * Every field starts as null, which drops the matching section from the line list; the private
	 * constructor means builders come only from newInstance.
	 */
	public static class Builder {
		private String firstDetected = null;
		private String lastDetected = null;
		private String id = null;
		private String detectedBy = null;
		private String externalId = null;
		private List<BlackDuckDetailsView.LicenceData> licenseDataList;

		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
		}

		public Builder setFirstDetected(String firstDetected) {
			this.firstDetected = firstDetected;
			return this;
		}

		public Builder setLastDetected(String lastDetected) {
			this.lastDetected = lastDetected;
			return this;
		}

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setExternalId(String externalId) {
			this.externalId = externalId;
			return this;
		}

		public Builder setDetectedBy(String detectedBy) {
			this.detectedBy = detectedBy;
			return this;
		}

		public Builder setLicensesDataList(List<BlackDuckDetailsView.LicenceData> licenseDataList) {
			this.licenseDataList = licenseDataList;
			return this;
		}

		/**
		 * Each call creates a new instance and builds its lines from the builder's current values;
		 * the licence list is stored by reference, not copied.
		 */
		public IssueDetailsInfo build() {
			return new IssueDetailsInfo(this);
		}
	}
}
