package com.amazon.hiveserver2.hivecommon.dataengine;

import com.amazon.hiveserver2.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.hiveserver2.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.hiveserver2.dsi.exceptions.OperationCanceledException;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.api.HiveExecutionContext;
import com.amazon.hiveserver2.hivecommon.api.IHiveClient;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonConnection;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCStatement;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;
import com.amazon.hiveserver2.jdbc.utils.ParseQueryUtils;
import com.amazon.hiveserver2.jdbc.utils.ParsingException;
import com.amazon.hiveserver2.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.amazon.hiveserver2.support.ILogger;
import com.amazon.hiveserver2.support.IWarningListener;
import com.amazon.hiveserver2.support.LogUtilities;
import com.amazon.hiveserver2.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Runs HiveQL texts on the server as they are, and keeps their results.
 */
public class HiveJDBCNativeQueryExecutor implements IQueryExecutor {
  private final ILogger m_log;
  private final IHiveClient m_client;
  private final HiveJDBCStatement m_statement;
  private final HiveJDBCSettings m_settings;
  /** The text that execute runs, for an executor that the data engine made for it. */
  String m_nativeQuery;
  private ArrayList<ParameterMetadata> m_parameterMetadata = new ArrayList<>();
  private ExecutionResults m_results = new ExecutionResults();
  /** True once the results have been handed out: the next query starts new results. */
  private boolean m_resultsHandedOut;
  private volatile HiveExecutionContext m_exeContext;
  private volatile boolean m_cancellationMissed;

  public HiveJDBCNativeQueryExecutor(ILogger log, IHiveClient client, HiveJDBCStatement statement,
      HiveJDBCCommonConnection connection, boolean isDirectExecuteQuery, SqlDataEngineContext context) {
    m_log = log;
    m_client = client;
    m_statement = statement;
    m_settings = connection.getSettings();
  }

  /**
   * Runs each statement of the text in turn.
   */
  @Override
  public void execute(ExecutionContexts context, IWarningListener warningListener) throws ErrorException {
    try {
      for (String query : ParseQueryUtils.splitQueries(m_nativeQuery)) {
        executeQuery(query);
      }
    } catch (ParsingException e) {
      ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), e.getMessage());
      error.initCause(e);
      throw error;
    }
  }

  /**
   * Runs one statement on the server and adds its result (the server reports no counts of changed
   * rows, so a statement without a result set gives -1). A statement with a result set returns
   * as soon as the server has taken it where the statement runs async; any other waits until the
   * server reports it finished. A cancel that came before the operation existed is applied to it.
   */
  public void executeQuery(String query) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_log, query);
    if (m_resultsHandedOut) {
      close();
      m_results = new ExecutionResults();
      m_resultsHandedOut = false;
    }
    HiveExecutionContext context = m_client.executeStatement(query, m_statement.getAsyncExecution());
    m_exeContext = context;
    if (m_cancellationMissed) {
      m_cancellationMissed = false;
      context.m_isCanceled.set(true);
    }
    if (!(m_statement.getAsyncExecution() && context.m_hasResultSet)) {
      waitForCompletion(m_client, context, m_settings);
    }
    m_results.getResults().add(context.m_hasResultSet
        ? new ExecutionResult(new HiveJDBCResultSet(m_client, context, m_settings, m_log))
        : new ExecutionResult(-1));
  }

  /**
   * Polls the operation's status every AsyncExecPollInterval milliseconds until it has finished;
   * an operation marked cancelled is cancelled on the server.
   */
  static void waitForCompletion(IHiveClient client, HiveExecutionContext context, HiveJDBCSettings settings)
      throws ErrorException {
    while (!context.m_isExecutionComplete) {
      if (context.m_isCanceled.get()) {
        client.cancelOperation(context);
        throw new OperationCanceledException(101, HiveJDBCMessageKey.OPERATION_CANCELED_ERR.name());
      }
      client.getOperationStatus(context);
      if (!context.m_isExecutionComplete) {
        try {
          Thread.sleep(settings.m_asyncExecPollInterval);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          context.m_isCanceled.set(true);
        }
      }
    }
  }

  @Override
  public ExecutionResults getResults() {
    m_resultsHandedOut = true;
    return m_results;
  }

  public HiveExecutionContext getExeContext() {
    return m_exeContext;
  }

  /**
   * @return The id of the server operation of the current or last query, or null before any.
   */
  public String getYarnATSGuid() {
    HiveExecutionContext context = m_exeContext;
    return null == context ? null : context.m_operationId;
  }

  public void setParameterMetadataForPrepareStatement(ArrayList<ParameterMetadata> parameterMetadata) {
    m_parameterMetadata = parameterMetadata;
  }

  @Override
  public ArrayList<ParameterMetadata> getMetadataForParameters() {
    return m_parameterMetadata;
  }

  /**
   * Notes a cancel that came before the operation existed, to apply it once it does.
   */
  public void setCancellationMissed() {
    m_cancellationMissed = true;
  }

  /**
   * Marks the running operation cancelled, for the thread that waits on it; before any
   * operation, the cancel is applied to the next.
   */
  @Override
  public void cancelExecute() {
    HiveExecutionContext context = m_exeContext;
    if (null == context || context.m_isExecutionComplete) {
      setCancellationMissed();
    } else {
      context.m_isCanceled.set(true);
    }
  }

  /**
   * Closes the results and their server operations.
   */
  @Override
  public void close() {
    for (ExecutionResult result : m_results.getResults()) {
      if (null != result.getResult()) {
        result.getResult().close();
      }
    }
  }
}
