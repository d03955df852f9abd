/*
 * Supplies fixed column settings for issue tables. The team, code-analysis and open-source views
 * get empty immutable lists. No method reads or keeps state, so calls may come in any order.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.telnovia.desktop.core.models.view.ColumnModel;

public class TableColumnsProviderImpl implements TableColumnsProvider {

	@Override
	public ImmutableList<ColumnModel> getLocalViewColumns() {
		return null;
	}

	@Override
	public ImmutableList<ColumnModel> getTeamViewColumns() {
		return ImmutableList.of();
	}

	@Override
	public ImmutableList<ColumnModel> getCodeAnalysisColumns() {
		return ImmutableList.of();
	}

	@Override
	public ImmutableList<ColumnModel> getOpenSourceAnalysisColumns() {
		return ImmutableList.of();
	}

	@Override
	public int getDefaultWidth() {
		return -1;
	}

	@Override
	public ColumnModel getSeverity() {
		// Each call builds a new ColumnModel with the same arguments as the policy-violations
		// column, so callers never share an instance.
		return new ColumnModel(false, false, 0, "", "", true);
	}

	@Override
	public ColumnModel getPolicyViolations() {
		return new ColumnModel(false, false, 0, "", "", true);
	}

}
